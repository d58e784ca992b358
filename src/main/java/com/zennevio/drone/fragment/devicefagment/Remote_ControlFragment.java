/*
 * Runs a timed calibration state for the remote controller on the main thread. Start marks the
 * page as calibrating and schedules finishCallback to clear it after CALIBRATE_TIME. Finish
 * cancels that callback and clears the state at once. Callers check isCalibrateing before leaving
 * and use handleCalibrateBack for a confirm dialog whose OK button calls their BackListener.
 */
package com.zennevio.drone.fragment.devicefagment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.fragment.SettingsPageFragment;
import com.zennevio.drone.utils.ToastUtils;

/**
 * 遥控器校准：开始后为「校准中」，按完成或 CALIBRATE_TIME 到时结束；校准中离开要确认。
 */
public class Remote_ControlFragment extends SettingsPageFragment {

    public interface BackListener {
        void confirm();
    }

    /**
     * In milliseconds, as Handler.postDelayed expects, so calibration ends by itself after 30
     * seconds.
     */
    public static final long CALIBRATE_TIME = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean calibrating;
    private TextView tvState;

    private final Runnable finishCallback = new Runnable() {
        @Override
        public void run() {
            setCalibrating(false);
        }
    };

    @Override
    protected int getTitleRes() {
        return R.string.rc_calibrate;
    }

    @Override
    protected void addItems() {
        tvState = addText(getString(R.string.rc_calibrate_idle));
        addButton(R.string.rc_calibrate_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCalibrating(true);
                // Removing the pending callback first restarts the timer: pressing start at 0 s
                // and again at 20 s ends calibration at 50 s, not at 30 s.
                handler.removeCallbacks(finishCallback);
                handler.postDelayed(finishCallback, CALIBRATE_TIME);
            }
        });
        addButton(R.string.rc_calibrate_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remoeCallback();
            }
        });
    }

    private void setCalibrating(boolean calibrating) {
        this.calibrating = calibrating;
        if (tvState != null) {
            tvState.setText(calibrating ? R.string.rc_calibrate_running : R.string.rc_calibrate_idle);
        }
    }

    public boolean isCalibrateing() {
        return calibrating;
    }

    /**
     * Does not stop calibration itself; only the OK handler calls confirm.
     */
    public void handleCalibrateBack(final BackListener listener) {
        ToastUtils.showConfirmDialog(getActivity(), R.string.rc_calibrate_exit_confirm, android.R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.confirm();
                    }
                }, android.R.string.cancel);
    }

    /**
     * 停止校准，取消到时回调
     */
    public void remoeCallback() {
        handler.removeCallbacks(finishCallback);
        setCalibrating(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending finish so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(finishCallback);
    }
}
