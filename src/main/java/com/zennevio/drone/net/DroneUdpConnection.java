/*
 * Runs a UDP link to the drone. connect builds a UdpPacketSender, which binds the main socket, and
 * starts it through ExecutorManager together with a UdpPacketReceiver on that same socket. It then
 * binds a second local socket and starts a loop that calls onTimer every 50 ms. Outgoing bytes are
 * copied into SokectPacketEntity objects and queued on the sender, and received packets come back
 * through dispatchPacket to the subclass's onPacketReceived. connect must run before any send,
 * since sender is null until then; the port choice and the timer flag live in static AppConfig
 * fields.
 */
package com.zennevio.drone.net;

import com.zennevio.drone.bean.SokectPacketEntity;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.manager.ExecutorManager;
import com.zennevio.drone.utils.WriteLogUtils;

import java.net.DatagramSocket;
import java.net.SocketException;

public abstract class DroneUdpConnection {

    private UdpPacketSender sender = null;

    /**
     * Second socket, separate from the sender's; it stays null if every bind attempt fails.
     */
    private DatagramSocket datagramSocket;

    public abstract void onTimer();

    public abstract void onPacketReceived(SokectPacketEntity packet);

    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(-16);
                // Only closing the sender's socket or an interrupt (thrown from sleep into the
                // catch) ends this loop; udpTimerStopped only skips the onTimer calls.
                while (!Thread.interrupted() && !sender.socket.isClosed()) {
                    Thread.sleep(50);
                    if (!AppConfig.udpTimerStopped) {
                        keepAlive();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * On failure it recurses with the port raised by one while the port is below 7088: starting at
     * 7086 it tries 7086, 7087 and 7088, then stops with datagramSocket null.
     */
    private void bindLocalSocket() {
        try {
            datagramSocket = new DatagramSocket(AppConfig.localUdpPort);
            WriteLogUtils.write("WriteLog", "datagramSocket" + datagramSocket);
            WriteLogUtils.write("WriteLog", "bindLocalPort success" + AppConfig.localUdpPort);
        } catch (SocketException e) {
            WriteLogUtils.write("WriteLog", "bindLocalPort error " + e.getMessage() + " " + AppConfig.localUdpPort);
        }
        if (datagramSocket == null) {
            if (AppConfig.localUdpPort < 7088) {
                AppConfig.localUdpPort += 1;
                bindLocalSocket();
            }
        }
    }

    /**
     * Makes a single attempt at the next port, wrapping 7088 to 7078, so 7087 becomes 7078 and
     * this path never binds 7088.
     */
    public void rebindSocket() {
        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket = null;
        }
        AppConfig.localUdpPort += 1;
        if (AppConfig.localUdpPort == 7088) {
            AppConfig.localUdpPort = 7078;
        }
        try {
            datagramSocket = new DatagramSocket(AppConfig.localUdpPort);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public DatagramSocket getDatagramSocket() {
        return datagramSocket;
    }

    /**
     * 定时器
     */
    public void keepAlive() {
        onTimer();
    }

    /**
     * 连接UDP服务器，启动发送、接收和定时（50ms 一次）子线程
     *
     * @param remoteHost
     * @param remotePort
     * @param localPort
     */
    public void connect(String remoteHost, int remotePort, int localPort) {
        sender = new UdpPacketSender(remoteHost, remotePort, localPort);
        ExecutorManager.getInstance().execute(sender);
        UdpPacketReceiver receiver = new UdpPacketReceiver(sender.socket, this);
        ExecutorManager.getInstance().execute(receiver);
        bindLocalSocket();
        ExecutorManager.getInstance().execute(keepAliveTask);
    }

    public void sendBytes(byte[] data, int port) {
        // The copy keeps later edits to the caller's array out of the queued packet.
        byte[] blockdata = new byte[data.length];
        SokectPacketEntity entity = new SokectPacketEntity(blockdata);
        for (int i = 0; i < data.length; i++) {
            entity.blockdata[i] = data[i];
        }
        entity.port = port;
        sender.enqueue(entity);
    }

    /**
     * 消息回调
     *
     * @param packet
     */
    public void dispatchPacket(SokectPacketEntity packet) {
        onPacketReceived(packet);
    }

    /**
     * 发送字节数组
     *
     * @param data 待发送的字节数组
     */
    public void queueBytes(byte[] data) {
        byte[] blockdedata = new byte[data.length];
        SokectPacketEntity entity = new SokectPacketEntity(blockdedata);
        for (int i = 0; i < data.length; i++) {
            entity.blockdata[i] = data[i];
        }
        sender.enqueue(entity);
    }

    public void stop() {
        AppConfig.udpTimerStopped = true;
    }

    /**
     * 关闭两个端口，发送、接收、定时与视频线程随之退出
     */
    public void close() {
        stop();
        if (sender != null) {
            // The sender, receiver and keep-alive loops all test this socket's isClosed, so
            // closing it stops those three threads.
            sender.socket.close();
        }
        if (datagramSocket != null) {
            datagramSocket.close();
        }
    }
}
