/*
 * Receive loop over the socket shared with UdpPacketSender. Each datagram lands in one reused
 * 4096-byte buffer and is kept only if it is longer than 3 bytes and starts with byte 10, -64 or
 * -63. A kept datagram is cut to the length stated inside it and passed as a SokectPacketEntity to
 * DroneUdpConnection.dispatchPacket on this thread. The loop ends on interrupt or when the socket
 * closes; per-packet errors are logged and skipped.
 */
package com.zennevio.drone.net;

import com.zennevio.drone.bean.SokectPacketEntity;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.FlyStateUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpPacketReceiver implements Runnable {

    private DatagramSocket socket = null;
    private DroneUdpConnection listener;

    public UdpPacketReceiver(DatagramSocket socket, DroneUdpConnection listener) {
        this.socket = socket;
        this.listener = listener;
    }

    @Override
    public void run() {

        byte[] receiveBuffer = new byte[4096];
        android.os.Process.setThreadPriority(-16);
        while (!Thread.interrupted() && !socket.isClosed()) {
            try {
                DatagramPacket deviceConnectionPacketGot= new DatagramPacket(receiveBuffer, receiveBuffer.length);
                //此处会阻塞
                socket.receive(deviceConnectionPacketGot);
                int received = deviceConnectionPacketGot.getLength();
                if (received > 3 && (receiveBuffer[0] == 10 || receiveBuffer[0] == -64 || receiveBuffer[0] == -63)) {
                    byte[] data = null;
                    int dataLength;
                    // For head -64 with command 4, the length is bytes 3 and 4 combined plus 6 (a
                    // field of 100 gives 106); otherwise byte 1 is the length, read as a signed
                    // byte, so values above 127 turn negative and fail the check below.
                    if (receiveBuffer[0] == -64 && receiveBuffer[2] == 4) {
                        byte[] b = {receiveBuffer[3], receiveBuffer[4]};
                        int length = FlyStateUtils.bytesToInt(b[0], b[1]);
                        LogUtils.info("control", "wifi list " + length);
                        dataLength = length + 6;
                    } else {
                        dataLength = receiveBuffer[1];
                    }
                    // Drops packets whose stated length is under 3 or beyond what arrived; byte 1
                    // of 20 with only 15 bytes received is skipped.
                    if (dataLength < 3 || dataLength > received) {
                        continue;
                    }
                    data = new byte[dataLength];
                    // Copied out because the next receive overwrites the shared buffer.
                    System.arraycopy(receiveBuffer, 0, data, 0, data.length);
                    SokectPacketEntity packet = new SokectPacketEntity(data);

                    packet.commondID = data[2];//命令码
                    packet.head = data[0];//包头

                    listener.dispatchPacket(packet);
                }
            }catch (Exception e){
                LogUtils.info("control", "packet handling error " + android.util.Log.getStackTraceString(e));
            }
        }
    }
}
