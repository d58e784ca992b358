/*
 * Sends drone command packets from a background handler thread, repeating each one once per second
 * a set number of times. A LoopCmdModel becomes a Message whose what is the command code, obj the
 * packet bytes and arg1 the remaining count. The handler passes the bytes to the application's
 * connection manager and re-posts a copy one second later. init must run before any message is
 * handled, because the handler reads the stored application. Pending repeats can be queried or
 * cancelled by command code.
 */
package com.zennevio.drone.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.bean.LoopCmdModel;
import com.zennevio.drone.net.DronePackets;

/**
 * 指令发送类
 * <p>
 * 适用于需要每隔1秒重复发送指令的情况，重复次数由 LoopCmdModel.times 指定
 */
public class CommandSender {
    private static CommandSender instance;
    /**
     * Shared by all callers; queued messages are told apart only by their what value, the command
     * code.
     */
    private static CommandHandler handler;
    private static MyApplication app;

    public CommandSender() {
        HandlerThread thread = new HandlerThread("sendCommand");
        thread.start();
        handler = new CommandHandler(thread.getLooper());
    }

    /**
     * Lazy double-checked creation; the first call starts the sendCommand thread that all handling
     * runs on, one message at a time.
     */
    public static CommandSender getInstance() {
        if (instance == null) {
            synchronized (CommandSender.class) {
                if (instance == null) {
                    instance = new CommandSender();
                }
            }
        }
        return instance;
    }

    public static void init(MyApplication application) {
        getInstance();
        app = application;
    }

    public void removeCommand(int code) {
        if (handler.hasMessages(code)) {
            handler.removeMessages(code);
        }
    }

    public void enqueue(Message message) {
        handler.sendMessage(message);
    }

    private static class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        /**
         * arg1 为剩余发送次数，未用完时1秒后再次投递并发送指令
         */
        @Override
        public void handleMessage(Message msg) {

            // Post-decrement tests the old count: with times 3 the bytes go out at 0, 1 and 2
            // seconds, and the delivery at 3 seconds sees 0 and stops; times 0 sends nothing.
            if (msg.arg1-- == 0) {
                if (handler.hasMessages(msg.what)) {
                    handler.removeMessages(msg.what);
                }

            } else {
                // The copy is taken after the decrement, so it carries the lowered count into the
                // next round.
                handler.sendMessageDelayed(Message.obtain(msg), 1000);
                app.connectionManager.queueBytes((byte[]) msg.obj);
            }
        }
    }

    public void sendLoopCommand(LoopCmdModel model) {
        Message message = Message.obtain();
        message.what = model.order;
        message.obj = model.cmdByte;
        message.arg1 = model.times;
        enqueue(message);
    }

    public boolean hasCommand(int code) {
        return handler.hasMessages(code);
    }

    // 飞行指令：起飞、降落、停止拉伸重复 3 次，其余发 1 次（包格式见 net.DronePackets）
    public void takeOff() {
        sendLoopCommand(new LoopCmdModel(DronePackets.CMD_TAKEOFF, DronePackets.build(DronePackets.CMD_TAKEOFF), 3));
    }

    public void land() {
        // Cancels takeoff repeats still queued so they cannot follow the landing packet.
        removeCommand(DronePackets.CMD_TAKEOFF);
        sendLoopCommand(new LoopCmdModel(DronePackets.CMD_LAND, DronePackets.build(DronePackets.CMD_LAND), 3));
    }

    public void sendRecordCommand(byte on) {
        sendLoopCommand(new LoopCmdModel(DronePackets.CMD_RECORD, DronePackets.build(DronePackets.CMD_RECORD, on), 1));
    }

    public void sendStretchCommand(int seconds, int angle) {
        // The byte casts keep only the low 8 bits, so 300 seconds becomes 44.
        sendLoopCommand(new LoopCmdModel(DronePackets.CMD_STRETCH,
                DronePackets.build(DronePackets.CMD_STRETCH, (byte) seconds, (byte) angle), 1));
    }

    public void stopStretch() {
        sendLoopCommand(new LoopCmdModel(DronePackets.CMD_STRETCH_STOP, DronePackets.build(DronePackets.CMD_STRETCH_STOP), 3));
    }
}
