/*
 * Receive loop that reads video datagrams from a caller-supplied socket into a 40980-byte buffer
 * and copies each one to its exact length. The copy goes to VideoStreamController.queueFrame only
 * while both AppConfig.isVideoReceiving and isVideoShowing are true; otherwise the datagram is
 * read and dropped. The loop stops on interrupt or once the socket is null or closed.
 */
package com.zennevio.drone.net;

import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.video.VideoStreamController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

public class VideoReceiver implements Runnable {

    private int packetCount = 0;

    private long lastReceiveTime = 0;

    private int errorCount = 0;

    private float bitrate = 0;

    DatagramSocket socket = null;
    // 接收缓冲区大小 40980
    private byte[] receiveBuffer = new byte[40980];
    private byte[] headerBuffer = new byte[2];
    VideoStreamController videoSink;

    public VideoReceiver(VideoStreamController videoSink, DatagramSocket socket) {
        this.videoSink = videoSink;
        if(socket==null) return;
        try{
            this.socket = socket;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        DatagramPacket deviceConnectionPacketGot= new DatagramPacket(receiveBuffer, receiveBuffer.length);

        while (!Thread.interrupted()) {
            try {
                if(socket==null || socket.isClosed()) break;
                // Resets the packet length to the full buffer; receive shrinks it to the last
                // datagram's size, which would otherwise truncate larger ones.
                deviceConnectionPacketGot.setData(receiveBuffer);
                socket.receive(deviceConnectionPacketGot);
                byte[] frame = Arrays.copyOf(deviceConnectionPacketGot.getData(),deviceConnectionPacketGot.getLength());
                if (AppConfig.isVideoReceiving && AppConfig.isVideoShowing) {
                    videoSink.queueFrame(frame);
                }
            }   catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
