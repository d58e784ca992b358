/*
 * Turns recognizer events into Messages for the given UI Handler, with what as the status code,
 * obj as the text and arg2 as a result flag.
 */
package com.zennevio.drone.speech;

import android.os.Handler;
import android.os.Message;

import com.zennevio.drone.speech.error.SpeechErrorMessages;

/**
 * 识别器的状态转成界面 Handler 的消息：what 为状态码，obj 为说明文字（识别结束时结果在 ” 之后）
 */
public class RecognizerHandler {
    public static final int STATUS_READY = 3;
    public static final int STATUS_SPEAKING = 4;
    public static final int STATUS_END_OF_SPEECH = 5;
    public static final int STATUS_FINISHED = 6;
    public static final int STATUS_RECOGNIZING = 9001;

    private final Handler handler;

    public RecognizerHandler(Handler handler) {
        this.handler = handler;
    }

    public void onReady() {
        send(STATUS_READY, "引擎就绪，可以说话", 0);
    }

    public void onSpeechBegin() {
        send(STATUS_SPEAKING, "检测到说话", 0);
    }

    public void onSpeechEnd() {
        send(STATUS_END_OF_SPEECH, "说话结束", 0);
    }

    public void onRecognizing() {
        send(STATUS_RECOGNIZING, "识别中", 0);
    }

    public void onResult(String text) {
        // arg2 is 1 only here, so receivers tell success from failure by arg2 rather than by what.
        send(STATUS_FINISHED, "识别结束，结果是”" + text + "”", 1);
    }

    public void onError(int errorCode) {
        // onError also reports STATUS_FINISHED, but with arg2 set to 0.
        send(STATUS_FINISHED, "识别错误，错误码：" + errorCode + "；" + SpeechErrorMessages.getErrorMessage(errorCode), 0);
    }

    /**
     * With no handler the event is dropped. obtainMessage takes a pooled Message already bound to
     * this handler before it is sent.
     */
    private void send(int what, String text, int results) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, text);
        msg.arg2 = results;
        handler.sendMessage(msg);
    }
}
