/*
 * Tests the control link's packet rules. The first test runs UdpPacketReceiver on its own thread
 * over a loopback socket. A second socket sends it eight datagrams, and only three well-formed
 * ones reach onPacketReceived, each cut to its stated length. The second test checks that
 * DronePackets.build lays out head 0xC0, total length, command and payload. It also checks that
 * build refuses a payload over MAX_PAYLOAD, and that s16 and u16 read two bytes big-endian.
 */
package com.zennevio.drone.net;

import com.zennevio.drone.bean.SokectPacketEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Reading and writing rules of the control link. */
@RunWith(RobolectricTestRunner.class)
public class DronePacketRulesTest {

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void receiverKeepsOnlyWellFormedPacketsCutToTheirLength() throws Exception {
        final List<SokectPacketEntity> got = new CopyOnWriteArrayList<>();
        // onTimer is a no-op here. Packets go into a copy-on-write list because the receiver
        // thread adds them while the test thread reads.
        DroneUdpConnection listener = new DroneUdpConnection() {
            public void onTimer() {
            }

            public void onPacketReceived(SokectPacketEntity packet) {
                got.add(packet);
            }
        };
        // Port 0 lets the system pick a free port.
        DatagramSocket phone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Closing phone in the finally block ends the blocking receive; the join then waits at
        // most 2 s.
        Thread t = new Thread(new UdpPacketReceiver(phone, listener));
        t.start();
        byte[][] sent = {
                b(0x0A, 4, 0x30, 7, 99),              // report, one byte past its length: cut
                b(0x55, 4, 0x02, 1),                  // unknown head
                b(0xC0, 3, 0x02),                     // 3 bytes only
                b(0xC0, 9, 0x02, 1),                  // says 9, has 4
                b(0xC0, 2, 0x02, 1),                  // says 2
                b(0xC0, 0x80, 0x02, 1),               // 128 reads negative
                b(0xC0, 0, 4, 0, 2, 0x41, 0x42, 0, 0), // Wi-Fi list: length from bytes 3-4 plus 6
                b(0xC1, 5, 0x1B, 1, 2)};
        try (DatagramSocket drone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            for (byte[] p : sent) drone.send(new DatagramPacket(p, p.length, phone.getLocalSocketAddress()));
            long end = System.currentTimeMillis() + 5000;
            while (got.size() < 3 && System.currentTimeMillis() < end) Thread.sleep(10);
            Thread.sleep(100);
        } finally {
            phone.close();
            t.join(2000);
        }
        assertEquals(3, got.size());
        // The trailing 99 is cut off, and byte 2 becomes the command id.
        assertArrayEquals(b(0x0A, 4, 0x30, 7), got.get(0).blockdata);
        assertEquals(0x30, got.get(0).commondID);
        // Bytes 3 and 4 give 0 * 256 + 2 = 2, plus 6, so 8 bytes.
        assertEquals(8, got.get(1).blockdata.length);
        // The last packet, head 0xC1 with length 5 matching its size, is kept.
        assertEquals((byte) 0xC1, got.get(2).head);
    }

    @Test
    public void commandPacketsCarryHeadLengthAndCommand() {
        // Length 5 counts the three header bytes plus two payload bytes.
        assertArrayEquals(b(0xC0, 5, 0x0F, 0x01, 0x02), DronePackets.build(DronePackets.CMD_TRACK, (byte) 1, (byte) 2));
        assertArrayEquals(b(0xC0, 3, 0x02), DronePackets.build(DronePackets.CMD_DEVICE_INFO));
        // The largest payload gives a 127-byte packet, the highest length a signed byte holds;
        // 0x80 would read negative.
        assertEquals(127, DronePackets.build(1, new byte[DronePackets.MAX_PAYLOAD]).length);
        try {
            DronePackets.build(1, new byte[DronePackets.MAX_PAYLOAD + 1]);
            throw new AssertionError("too long a payload must be refused");
        } catch (IllegalArgumentException expected) {
        }
        // 0xFFFE read at offset 0 is -2 signed and 65534 unsigned.
        assertEquals(-2, DronePackets.s16(b(0xFF, 0xFE), 0));
        assertEquals(65534, DronePackets.u16(b(0xFF, 0xFE), 0));
    }
}
