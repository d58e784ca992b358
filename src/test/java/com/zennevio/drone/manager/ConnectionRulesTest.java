/*
 * Tests how ConnectionManager decodes the drone's bytes and how commandSender repeats looped
 * commands. toResult turns a command id and its reply bytes into a ResultModel. In the cases
 * shown, a first byte of 1 gives a true result and 0 a false one. parseReport reads a 19-byte
 * status report into a FlyControllerEntity. The last test swaps the app's connectionManager for
 * one that records queueBytes. It then checks that a command looped three times is sent exactly
 * three times, one virtual second apart.
 */
package com.zennevio.drone.manager;

import android.os.Looper;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.LoopCmdModel;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.net.DronePackets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How the drone's replies become results and reports, and how looped commands are re-sent. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {

    /**
     * Each int keeps only its low byte, so 0xFF is stored as -1.
     */
    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    @Test
    public void repliesBecomeResults() {
        // Success byte 1, then the path bytes, which come back as the string "/a.jpg".
        ResultModel photo = ConnectionManager.toResult(DronePackets.CMD_SHUTTER, b(1, '/', 'a', '.', 'j', 'p', 'g'));
        assertTrue(photo.result);
        assertEquals("/a.jpg", photo.data);
        ResultModel full = ConnectionManager.toResult(DronePackets.CMD_SHUTTER, b(0, 3));
        assertFalse(full.result);
        assertEquals((byte) 3, full.data);                     // the presenter switches on a Byte
        // Bytes 1 and 2 read big-endian: 1 * 256 + 44 = 300.
        assertEquals(300, ConnectionManager.toResult(DronePackets.CMD_RECORD_TIME, b(1, 1, 44)).data);
        // A failed reply with nothing after the status byte gives the status byte itself as data.
        assertEquals((byte) 0, ConnectionManager.toResult(DronePackets.CMD_RECORD_TIME, b(0)).data);
        assertEquals((byte) 2, ConnectionManager.toResult(DronePackets.CMD_FPV_STATE, b(1, 2)).data);
    }

    @Test
    public void reportIsDecoded() {
        byte[] r = new byte[19];
        // Byte 0 is the fly mode and byte 1 the battery percentage.
        r[0] = 16;
        r[1] = 55;
        // Signed 16-bit big-endian: 0xFFF6 is 65526, and 65526 - 65536 = -10.
        r[4] = (byte) 0xFF;
        r[5] = (byte) 0xF6;                                    // height -10 dm
        // The high and low bytes are kept apart in the entity; 1 * 256 + 2 = 258.
        r[6] = 1;
        r[7] = 2;                                              // 258 m from home
        // Read unsigned: 0x0B80 = 2944.
        r[8] = 0x0B;
        r[9] = (byte) 0x80;
        // The sum can only be -2 if the high byte is kept signed and the low byte unsigned: -1 *
        // 256 + 254 = -2.
        r[17] = (byte) 0xFF;
        r[18] = (byte) 0xFE;                                   // speed X -2
        FlyControllerEntity e = ConnectionManager.parseReport(r);
        assertEquals(16, e.currentFlyMode);
        assertEquals(55, e.batteryPercentage);
        assertEquals(-10, e.height);
        assertEquals(258, e.distanceFromStartPointHighBit * 256 + e.distanceFromStartPointLowBit);
        assertEquals(0x0B80, e.flyControlVoltage);
        assertEquals(-2, e.speedXHighBit * 256 + e.speedXLowBit);
    }

    @Test
    public void loopedCommandIsSentItsTimesOneSecondApart() throws Exception {
        final List<byte[]> sent = new CopyOnWriteArrayList<>();
        MyApplication app = MyApplication.getInstance();
        // This only works because commandSender sends through app.connectionManager; the override
        // records each packet instead of queueing it.
        app.connectionManager = new ConnectionManager(app) {
            @Override
            public void queueBytes(byte[] data) {
                sent.add(data);
            }
        };
        // Id 77, the take-off packet, and a count of 3.
        app.commandSender.sendLoopCommand(new LoopCmdModel(77, DronePackets.build(DronePackets.CMD_TAKEOFF), 3));
        // Five rounds, more than the three sends, so a fourth send would be seen. Each round waits
        // up to 2 s of real time for min(i + 1, 3) packets, then moves the virtual clock 1 s.
        for (int i = 0; i < 5; i++) {
            long end = System.currentTimeMillis() + 2000;
            while (sent.size() < Math.min(i + 1, 3) && System.currentTimeMillis() < end) Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        Thread.sleep(100);
        assertEquals(3, sent.size());
        // Byte 2 of a built packet is the command, after the head and the length.
        assertEquals(DronePackets.CMD_TAKEOFF, sent.get(2)[2]);
        // Once its count is used up, the loop command is dropped from the sender.
        assertFalse(app.commandSender.hasCommand(77));
    }
}
