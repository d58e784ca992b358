/*
 * Runs a full-screen voice-command popup. It listens through a SpeechRecognizer, shows status text
 * and a volume view, and passes matched phrases to a VoiceCommandController. show() first tears
 * down any earlier session. It then binds the layout and creates the Handler that receives
 * recognizer messages, and builds the controller, which starts recognition. The Handler, the
 * controller and speechListener share the same views. Unmatched or failed rounds post
 * autoCheckTask to listen again. release() ends everything, including the popup, while stop()
 * keeps the popup but drops the handler, controller and recognizer.
 */
package com.zennevio.drone.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.activity.BaseCameraActivity;
import com.zennevio.drone.flight.VoiceCommandController;
import com.zennevio.drone.speech.RecognizerHandler;
import com.zennevio.drone.speech.config.VoiceRecognitionConfig;
import com.zennevio.drone.speech.error.SpeechRecognizer;
import com.zennevio.drone.utils.ActivityTracker;
import com.zennevio.drone.utils.AutoCheck;
import com.zennevio.drone.utils.ToastUtils;
import com.zennevio.drone.widgets.CustomVolumeShape;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import me.lxw.dtl.layout.DynamicLayoutInflater;

public class VolumeControllViewPop implements View.OnClickListener {
    private PopupWindow popupWindow;
    @Bind(R.id.btn_back)
    Button btn_back;
    private Context context;
    @Bind(R.id.iv_volume_controll)
    ImageView iv_volume_controll;
    private VoiceCommandController flightController;
    private MyApplication application;
    @Bind(R.id.tv_result_tips)
    TextView tv_result_tips;
    private SpeechRecognizer speechRecognizer;
    /**
     * Starts at 2 in initRecognizer. After that it takes the code of each message the handler
     * handles.
     */
    protected int recognizeState;
    private VoiceRecognitionConfig recognizeConfig;
    private Handler handler;
    @Bind(R.id.volume_number)
    CustomVolumeShape volume_numbler;
    private BaseCameraActivity cameraActivity;
    /**
     * Words are matched as substrings by containsCommand, so their order does not matter.
     */
    String[] commandWords = new String[]{"起飞", "降落", "拍照", "回家", "弗来阿破", "弗来阿", "干荡", "干特荡", "启而思", "办科", "购", "fly up", "get down", "cheers", "go", "back","茄子"};

    public VolumeControllViewPop(Context context, MyApplication myApplication, BaseCameraActivity cameraActivity) {
        ActivityTracker.track(cameraActivity);
        this.context = context;
        application = myApplication;
        this.cameraActivity = cameraActivity;
    }

    /**
     * Returns true as soon as any listed word occurs inside command. So "lets go now" matches
     * through "go", and a longer word such as "going" also matches.
     */
    private boolean containsCommand(String command) {
        for (String word : commandWords) {
            if (command.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs at the end of show(), after volume_numbler is bound and handler exists. speechListener
     * is already set, because field initializers run before the constructor body.
     */
    private void initFlightController() {
        flightController = new VoiceCommandController(context, volume_numbler, application, cameraActivity, speechListener);
        startRecognition();
    }

    /**
     * The order matters: initRecognizer creates the recognizer and recognizeConfig that
     * runAutoCheck uses. The runnable posted for 3000 ms calls start() again without params, and
     * because it sits on handler, release or stop within 3 s removes it.
     */
    private void startRecognition() {
        initRecognizer();
        runAutoCheck();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRecognizer();
            }
        }, 3000);
    }

    private void startRecognizer() {
        speechRecognizer.start();
    }

    private Runnable autoCheckTask = new Runnable() {
        @Override
        public void run() {
            runAutoCheck();
        }
    };

    /**
     * removeCallbacksAndMessages(null) also drops the delayed start and any queued recognizer
     * messages. The controller's countdown stops and it is unregistered from the EventBus before
     * its reference is dropped. Each step checks for null, so calling this before show() or twice
     * does nothing extra.
     */
    private void release() {
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (handler != null) {
            handler.removeCallbacks(autoCheckTask);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != flightController) {
            flightController.stopCountdown();
            EventBus.getDefault().unregister(flightController);
            flightController = null;
        }
        releaseRecognizer();
    }

    private void releaseRecognizer() {
        if (null != speechRecognizer) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * handler must already exist, since the RecognizerHandler wraps it and recognizer messages
     * arrive through it.
     */
    protected void initRecognizer() {
        RecognizerHandler recognizerHandler = new RecognizerHandler(handler);
        speechRecognizer = new com.zennevio.drone.speech.error.SpeechRecognizer(context, recognizerHandler);
        recognizeConfig = new VoiceRecognitionConfig(cameraActivity);
        recognizeState = 2;
        speechRecognizer.setBaseParams(VoiceRecognitionConfig.getBaseParams());
    }

    public void show(View view) {
        // Releasing first means a second show() never leaves an older popup, handler or recognizer
        // running.
        release();
        View inflate = DynamicLayoutInflater.inflate(R.layout.volumne_controll_view, null, false);
        ButterKnife.bind(this, inflate);
        popupWindow = new PopupWindow(inflate, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        btn_back.setOnClickListener(this);


        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is cast to String for every message, so each message is expected to
                // carry a String.
                Log.e("识别结果", (String) msg.obj + "   " + msg.what);
                // status codes reported by the recognizer
                switch (msg.what) {
                    case 3:
                        recognizeState = msg.what;
                        speechListener.onReady();
                        break;
                    case 4:
                    case 5:
                        recognizeState = msg.what;
                        break;
                    case 9001:
                        recognizeState = msg.what;
                        speechListener.onRecognizing();
                        break;
                    case 6:
                        // For code 6, text containing the first marker is split on the closing
                        // quotation mark, and the part after the first one is the candidate. For
                        // "…”go" the parts are ["…", "go"]; "go" matches, so it is shown, the
                        // volume view is hidden and the controller schedules it. With no second
                        // part or no match, no_result_matched is shown and listening resumes after
                        // 2 s.
                        int results = msg.arg2;
                        recognizeState = msg.what;
                        if (((String) msg.obj).contains("识别结束")) {
                            if (((String) msg.obj).split("”").length > 1 && containsCommand(((String) msg.obj).split("”")[1])) {
                                tv_result_tips.setText(((String) msg.obj).split("”")[1]);
                                volume_numbler.setVisibility(View.INVISIBLE);
                                flightController.scheduleCommand(((String) msg.obj).split("”")[1]);
                            } else {
                                tv_result_tips.setText(R.string.no_result_matched);
                                handler.postDelayed(autoCheckTask, 2000);
                            }
                        } else if (((String) msg.obj).contains("识别错误")) {
                            speechListener.onNotRecognized();
                        }
                        break;
                }

            }
        };

        initFlightController();
    }

    /**
     * Needs flightController, recognizeConfig and speechRecognizer to be set. It marks the
     * controller as listening and builds params from the default shared preferences. The AutoCheck
     * logs its result under its own lock on message 100. The recognizer starts with the same
     * params, and autoCheckTask repeats this whole round.
     */
    protected void runAutoCheck() {
        flightController.setListening(true);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, Object> autoCheckParams = recognizeConfig.getParams(sp);
        AutoCheck autoCheck = new AutoCheck(context, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String result = autoCheck.getResult();
                        Log.w("AutoCheckMessage", result);
                    }
                }
            }

        }, true);
        autoCheck.check(autoCheckParams);
        speechRecognizer.start(autoCheckParams);
    }

    /**
     * Same teardown as release() except the popup stays up, so isShowing() can be true while
     * nothing listens. A later show() rebuilds everything.
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(autoCheckTask);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != flightController) {
            flightController.stopCountdown();
            EventBus.getDefault().unregister(flightController);
            flightController = null;
        }
        releaseRecognizer();
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
                release();
                break;
        }
    }

    /**
     * Shared by the message handler and VoiceCommandController. The retry callbacks post
     * autoCheckTask to run another round: 2 s after not recognized, 3 s after a failure.
     */
    private SpeechStateListener speechListener = new SpeechStateListener() {

        @Override
        public void onExit() {
            release();
        }

        @Override
        public void onUnavailable() {
            tv_result_tips.setText(context.getResources().getString(R.string.function_isnot_available));
        }

        @Override
        public void onNotRecognized() {
            tv_result_tips.setText(context.getResources().getString(R.string.not_recognized));
            volume_numbler.setVisibility(View.INVISIBLE);
            handler.postDelayed(autoCheckTask, 2000l);
        }

        @Override
        public void onRecognizing() {
            tv_result_tips.setText(context.getResources().getString(R.string.recognizing));
            volume_numbler.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onCountdown(String msg, long second) {
            // For example, msg "Landing" with second 3 shows "Landing(3)".
            tv_result_tips.setText(msg + "(" + second + ")");
            volume_numbler.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailed(String msg) {
            tv_result_tips.setText(msg);
            handler.postDelayed(autoCheckTask, 3000l);
        }

        @Override
        public void onReady() {
            ToastUtils.show(ToastUtils.getContext().getString(R.string.start_speak));
            tv_result_tips.setText(context.getResources().getString(R.string.execute_order));
            volume_numbler.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Events that VoiceCommandController and the message handler raise to update the popup.
     * speechListener is this class's implementation.
     */
    public interface SpeechStateListener {
        void onReady();

        void onFailed(String msg);

        void onCountdown(String msg, long second);

        void onRecognizing();

        void onNotRecognized();

        void onUnavailable();

        void onExit();
    }
}
