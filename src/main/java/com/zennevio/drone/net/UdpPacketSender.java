/*
 * Sending half of the UDP link. The constructor binds the socket that UdpPacketReceiver also
 * reads, and enqueue adds entities to a 20-slot deque from any thread. run drains that deque on
 * its own thread, sending one datagram per entity and sleeping 10 ms when the queue is empty. Only
 * closing the socket ends run.
 */
package com.zennevio.drone.net;

import com.zennevio.drone.bean.SokectPacketEntity;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.utils.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingDeque;

public class UdpPacketSender implements Runnable{
    private String remoteHost;
    private int remotePort;
    public DatagramSocket socket = null;
    private LinkedBlockingDeque<SokectPacketEntity> sendQueue;

    public UdpPacketSender(String remoteHost, int remotePort, int localPort) {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        sendQueue = new LinkedBlockingDeque<>(20);
        bindSocket(localPort);
    }

    /**
     * 绑定本地端口，失败时尝试下一个端口
     * @param localPort
     */
    private void bindSocket(int localPort) {
        try {
            socket = new DatagramSocket(localPort);
            // Asks the OS for an 8196-byte receive buffer; the OS may adjust the size.
            socket.setReceiveBufferSize(8196);
        } catch (SocketException e) {
            LogUtils.error("socketTest" + e.getMessage());
        }
        // A failed bind retries at the next port number until one succeeds.
        if (socket == null) {
            bindSocket(localPort + 1);
        }
    }

    public void enqueue(SokectPacketEntity entity) {
        // offer returns false instead of blocking once 20 entries are waiting, so further packets
        // are dropped without notice.
        sendQueue.offer(entity);
    }

    @Override
    public void run() {
        InetAddress address = null;
        InetAddress p2p = null;
        try {
            // Both addresses are resolved once per run, so later changes to AppConfig.droneHost
            // are not picked up; a failed lookup leaves that address null.
            p2p = InetAddress.getByName(remoteHost);
            address = InetAddress.getByName(AppConfig.droneHost);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        while (!socket.isClosed()) {
            android.os.Process.setThreadPriority(-16);
            try {
                if (sendQueue.size() > 0) {
                    // Only this thread takes from the queue, so poll after a positive size check
                    // returns an entity.
                    SokectPacketEntity entity = sendQueue.poll();
                    int dstPort = entity.port ;

                    DatagramPacket datagramPacket;
                    // Port 7028 always goes to the drone's fixed address (AppConfig.droneHost). Any other positive port goes
                    // to remoteHost. Zero or negative falls back to remotePort.
                    if (dstPort > 0) {
                        if (dstPort == 7028) {
                            datagramPacket = new DatagramPacket(entity.blockdata, entity.blockdata.length, address, dstPort);
                        } else {
                            datagramPacket = new DatagramPacket(entity.blockdata, entity.blockdata.length, p2p, dstPort);
                        }
                    } else {
                        datagramPacket = new DatagramPacket(entity.blockdata, entity.blockdata.length, p2p, remotePort);
                    }
                    socket.send(datagramPacket);
                } else {
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                // Send errors and interrupts of the sleep are logged and the loop carries on,
                // since its condition tests only the socket.
                LogUtils.error("udpSend" + e.getMessage());
            }
        }
    }

}
