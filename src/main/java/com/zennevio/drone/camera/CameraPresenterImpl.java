/*
 * Presenter for the camera screen. It turns drone replies (photo, record, overlay, signal and mode
 * results) into calls on the CameraActivity, toasts and dialogs. It turns user actions (shutter,
 * record, landing, exit, tracking) into commands on app.droneController. Most state lives in
 * static AppConfig flags that the activity and these methods read and write in turn, plus a few
 * fields here such as signalValue, isDualMode, onReconnectRecord and photoIndex. The constructor
 * wires the presenter to its view. initSound must run before any unmuted shutter sound. After
 * onDestroy, only resetCameraState and showWifiWarning check for a missing activity.
 */
package com.zennevio.drone.camera;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.MyApplication;
import com.zennevio.drone.R;
import com.zennevio.drone.common.config.AppConfig;
import com.zennevio.drone.activity.CameraActivity;
import com.zennevio.drone.activity.MoreFunParaActivity;
import com.zennevio.drone.bean.CameraBaseParamModel;
import com.zennevio.drone.bean.CameraDetailParamModel;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.bean.FlyControllerEntity;
import com.zennevio.drone.bean.ResultModel;
import com.zennevio.drone.bean.TargetOverlayData;
import com.zennevio.drone.bean.FaceOverlayData;
import com.zennevio.drone.contract.camera.CameraPresenter;
import com.zennevio.drone.contract.camera.CameraView;
import com.zennevio.drone.dialog.MaterialDialogBuilderL;
import com.zennevio.drone.manager.EventStatManager;
import com.zennevio.drone.manager.ExecutorManager;
import com.zennevio.drone.manager.SessionManager;
import com.zennevio.drone.receiver.NetStateReceiver;
import com.zennevio.drone.utils.FileUtils;
import com.zennevio.drone.utils.FlyStateUtils;
import com.zennevio.drone.utils.LogUtils;
import com.zennevio.drone.utils.MediaFileUtils;
import com.zennevio.drone.utils.MiscUtils;
import com.zennevio.drone.utils.NetworkUtils;
import com.zennevio.drone.utils.OnlineGpsManager;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.ToastUtils;
import com.zennevio.drone.utils.VibrateUtils;

import org.greenrobot.eventbus.EventBus;

public class CameraPresenterImpl implements CameraPresenter {

    private final MyApplication app;
    private CameraView view;
    private CameraActivity activity;
    /**
     * Created by registerNetStateReceiver; unregisterNetStateReceiver removes whichever receiver
     * was created last.
     */
    private NetStateReceiver netStateReceiver = null;
    /**
     * Holds the timeout dialog built on each disconnect, so that onNetConnected can cancel it once
     * the link comes back.
     */
    private MaterialDialog dialog;
    /**
     * Makes the optical-landing notice appear once per arming; onOpticalFlowState re-arms it when
     * it sees state 1.
     */
    private boolean opticalLandNoteShown = false;

    /**
     * Blocks repeat AGPS loads until the 10-second timer posted by requestAgpsData clears it.
     */
    private boolean isAgpsRequesting = false;
    /**
     * Set by onModeSwitch, true for mode 1; while true, onTargetLost leaves tracking enabled on
     * the drone.
     */
    private boolean isDualMode;
    /**
     * Armed by onNetConnected and consumed by the next onNetDisconnected. The timeout dialog and
     * the teardown of record and track views therefore run only after a connection has been made
     * since the previous disconnect.
     */
    private boolean onReconnectRecord = false;
    /**
     * Null until initSound runs; playShutterSound uses it without a null check unless the shutter
     * is muted.
     */
    private SoundPool m_SoundPool;
    private int photoflag1;
    /**
     * Stream returned by the latest play call; showPhotoError stops it so the shutter sound does
     * not keep playing after a failure.
     */
    private int streamId;
    /**
     * Reset in onResume, so activity.onFirstReport fires at most once per resume.
     */
    private boolean isFirstRceiveReport = false;

    /**
     * Last signal byte from onSignalResult, read by onPhotoModeChanged. It stays 0 until a
     * successful result arrives.
     */
    private byte signalValue;
    /**
     * Used and then incremented, and cast to short when sent, so after 32767 the value sent wraps
     * to -32768.
     */
    private int photoIndex; // 视觉跟踪、识别指令序号

    /**
     * The view must be a CameraActivity, because it is cast directly and the application is taken
     * from it. setPresenter hands this instance back to the view.
     */
    public CameraPresenterImpl(@NonNull CameraView cameraView) {
        this.view = cameraView;
        this.activity = (CameraActivity) view;
        app = activity.app;
        view.setPresenter(this);
    }

    /**
     * Builds the dialog without showing it and returns a new one on each call. It cannot be
     * dismissed with back, only with its button.
     */
    public MaterialDialog createTimeoutDialog() {
        MaterialDialog dialog = new MaterialDialogBuilderL(activity)
                .cancelable(false)
                .title(R.string.twogcs_note)//头标题
                .titleGravity(GravityEnum.CENTER)
                .content(R.string.timeout_content)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.agree)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Confirming the dialog marks the link as disconnected in the shared
                        // config.
                        AppConfig.isConnected = false;
                    }
                }).build();
        return dialog;
    }

    @Override
    public void registerNetStateReceiver() {
        netStateReceiver = new NetStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(netStateReceiver, filter);
    }

    @Override
    public void setSpeed(int speed) {
        // The flag is raised before the command is sent; enterFlyMode clears it again.
        AppConfig.speedChanged = true;
        app.droneController.setSpeed(speed);
    }

    @Override
    public void requestAgpsData(int flag, Handler handler) {
        // Loads the online GPS file only when AGPS is enabled, the online data is ready, flag is 1
        // and no load has happened in the last 10 s. Example: calls at 0 s and 4 s load once;
        // after the posted runnable clears the guard at 10 s, the next call loads again.
        if (AppConfig.agpsEnabled) {
            if (AppConfig.onlineGpsReady) {
                if (flag == 1 && !isAgpsRequesting) {
                    LogUtils.log("new agps :::  需要发送onlien数据");
                    isAgpsRequesting = true;
                    OnlineGpsManager.getInstance().loadGpsFile(app);
                    // The guard is cleared on the thread of the given handler, so handler must be
                    // non-null whenever all conditions hold.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAgpsRequesting = false;
                            LogUtils.log("new agps :::  do timer 10s ");
                        }
                    }, 10 * 1000);
                }
            }
        }
    }


    @Override
    public void onTakePhotoResult(ResultModel photoResult) {
        // On success data must be a String path, converted by FileUtils.toLocalPath before it goes
        // to the activity. isTakingPhoto is left set here and cleared in onShutter. On failure the
        // flag is cleared at once and the error code is shown.
        boolean result = photoResult.result;
        LogUtils.logWithTag("data.result", "data.result = " + result + " luj " + photoResult.data);
        if (result) {
            String sus_path = (String) photoResult.data;
            sus_path = FileUtils.toLocalPath(sus_path);
            activity.onPhotoResult(true, sus_path);
        } else {
            AppConfig.isTakingPhoto = false;
            showPhotoError(photoResult);
            activity.onPhotoResult(false, null);
        }
    }

    @Override
    public void onRecordTimeResult(Object resultModel) {
        // A successful time query means the drone is still recording, so the recording is stopped.
        // The data is read through its string form, and Long.valueOf throws NumberFormatException
        // if it is not a whole number.
        ResultModel result = (ResultModel) resultModel;
        if (result.result) {
            long timeCount = Long.valueOf(result.data + "");
            LogUtils.log("获取录像时间成功，无人机还在录像，自动停止： " + timeCount);
            app.droneController.stopRecord((byte) 0);
        } else {
            LogUtils.log("获取录像时间失败，无人机未开启录像");
        }
    }

    @Override
    public void onZdOverlayResult(Object resultModel, boolean sure) {
        // Draws the target box only for confirmed data, after scaling it with scaleOverlay. A
        // confirmed targetFlag of 0 clears the overlay. When recognizeState is 2 at that moment,
        // it also leaves recognition, shows the lost-target toast and posts event 139.
        TargetOverlayData result = (TargetOverlayData) resultModel;
        if (result.rect != null && sure) {
            TargetOverlayData wrapPara = app.droneController.scaleOverlay(result.frameId, result.rect, 2);
            activity.showTargetOverlay(wrapPara);
        }
        if (result.targetFlag == 0 && sure) {
            activity.clearOverlay();
            if (AppConfig.recognizeState == 2) {
                activity.exitRecognize();
                ToastUtils.showToast(ToastUtils.getString(R.string.target_lost_tips));
                EventBus.getDefault().post(new EventCenter(139));
            }
        }
    }

    @Override
    public void unregisterNetStateReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it means a second call, or a call before registering, only prints a
        // trace.
        try {
            activity.unregisterReceiver(netStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShutter(int photoCount) {
        playShutterSound(photoCount);
        app.droneController.sendShutter((byte) 0);
        VibrateUtils.vibrate(activity, AppConfig.vibrateDuration);
        AppConfig.isTakingPhoto = false;
        EventBus.getDefault().post(new EventCenter(92, AppConfig.isTakingPhoto));
    }

    @Override
    public void onVideoStartResult(ResultModel recordStartResult) {
        // On success the path is converted like a photo path and the record timer starts;
        // onRecordTimeResult later handles its replies. On failure the error is shown and the
        // record view is reset.
        if (recordStartResult.result) {
            String recordPath = (String) recordStartResult.data;
            recordPath = FileUtils.toLocalPath(recordPath);
            activity.onRecordStartResult(true, recordPath);
            app.droneController.startRecordTimer(); //开启录像成功，获取录像时间
        } else {
            showRecordStartError(recordStartResult);
            activity.stopRecordView();
        }
    }

    @Override
    public void onFlyModeChanged(Object data) {
        FlyControllerEntity flyEntity = (FlyControllerEntity) data;
        // Mode 0x10 is ignored. Otherwise control mode is left when the drone is rotating while in
        // position, when fly mode is on, or when mode is enabled and changing. Because && binds
        // tighter than ||, the last clause is (isModeEnabled && isModeChanging).
        if (flyEntity.currentFlyMode == 0x10) return;
        if ((AppConfig.isRotating && FlyStateUtils.getInstance().isInPosition())
                || AppConfig.isInFlyMode
                || AppConfig.isModeEnabled && AppConfig.isModeChanging) {
            LogUtils.log("控制状态 " + flyEntity.currentFlyMode);
            activity.exitControlMode();
        }
    }

    @Override
    public void onZOverlayData(Object result, boolean sure) {
        // Same pattern as onZdOverlayResult: draw only confirmed face data, and clear the overlay
        // when a confirmed faceTrackFlag is 0.
        FaceOverlayData faceData = (FaceOverlayData) result;
        if (faceData.faceData != null && sure) {
            activity.showFaceOverlay(faceData);
        }
        if (faceData.faceTrackFlag == 0 && sure) {
            activity.clearOverlay();
        }
    }

    @Override
    public void resetCameraState() {
        AppConfig.isConnected = false;
        AppConfig.isPreviewing = false;
        AppConfig.isTimerPhoto = false;
        AppConfig.isRecording = false;
        AppConfig.isCameraReady = false;
        if (activity == null) return;
        activity.hideConnectedViews();
        activity.resetFlyViews();
        activity.setBusy(false);
        activity.stopPreview();
        VibrateUtils.cancel();
        // Files are released before they are reset, the same order onNetDisconnected uses.
        FileUtils.releaseFiles(activity);
        FileUtils.resetFiles(activity);
        // Sends 1500 on all four stick channels, the same value onNetDisconnected sends.
        app.droneController.sendSticks(1500, 1500, 1500, 1500);
    }

    @Override
    public void onTimerPhotoTick(int photoCount) {
        // Unlike onShutter, this leaves isTakingPhoto alone. Vibration lasts 420 ms per photo, so
        // a count of 3 gives 1260 ms.
        playShutterSound(photoCount);
        app.droneController.sendShutter((byte) 0);
        VibrateUtils.vibrate(activity, photoCount * 420);
    }

    @Override
    public void onVideoStopResult(ResultModel recordStopResult) {
        // On failure the recording view and the record timer are left running and only the error
        // is shown.
        if (recordStopResult.result) {
            activity.onRecordStopResult(true);
            app.droneController.stopRecordTimer(); //关闭录像成功，停止获取录像时间
        } else {
            showRecordStopError(recordStopResult);
        }
    }

    @Override
    public void saveShutterMute(Object newIsMute) {
        // playShutterSound reads this key and casts it to boolean, so the value passed should be a
        // Boolean.
        PrefsUtils.put(ToastUtils.getContext(), "isphotomute", newIsMute);
    }

    @Override
    public void onNetDisconnected() {
        LogUtils.log("*********网络已断开*********");
        AppConfig.isConnected = false;
        AppConfig.isPreviewing = false;
        AppConfig.isTimerPhoto = false;
        AppConfig.isRecording = false;
        AppConfig.isCameraReady = false;
        activity.hideConnectedViews();
        activity.resetFlyViews();
        activity.setBusy(false);
        activity.stopPreview();
        activity.stopFaceTrack();
        activity.stopRecognize();
        // The dialog is rebuilt on every disconnect and kept in the field so a later
        // onNetConnected can cancel it. It is shown only when onReconnectRecord was armed.
        dialog = createTimeoutDialog();
        if (onReconnectRecord) {
            onReconnectRecord = false;
            dialog.show();
            activity.stopRecordView();
            activity.exitControlMode();
            activity.resetTrackMode();
        }
        VibrateUtils.cancel();
        FileUtils.releaseFiles(activity);
        FileUtils.resetFiles(activity);
        app.droneController.sendSticks(1500, 1500, 1500, 1500);
        EventBus.getDefault().post(new EventCenter(142));
    }

    @Override
    public void onModeSwitch(int mode) {
        int targetMode;
        // Only modes 0 and 1 are accepted; any other value returns without touching isDualMode or
        // the activity.
        switch (mode) {
            case 0:
                targetMode = 0;
                break;

            case 1:
                targetMode = 1;
                break;

            default:
                return;
        }

        isDualMode = targetMode != 0;
        activity.setTargetMode(targetMode);
    }

    @Override
    public void onFirstReport(ResultModel result) {
        // Acts only on the first successful report since the last onResume; later reports are
        // ignored.
        if (result.result && !isFirstRceiveReport) {
            isFirstRceiveReport = true;
            activity.onFirstReport(true);
        }
    }

    @Override
    public void onNetConnected() {
        LogUtils.log("*********网络已连接*********");
        ToastUtils.showToast(R.string.network_connect);
        // Arming onReconnectRecord here makes the next disconnect show the timeout dialog and tear
        // down the record and track views.
        AppConfig.isConnected = true;
        onReconnectRecord = true;
        AppConfig.hasConnected = true;
        activity.showConnectedViews();
        activity.startPreview();
        // Clears the reconnect counter and cancels a timeout dialog still open from the previous
        // disconnect, before the parameter requests below are sent.
        MyApplication.reconnectCount.set(0x0);
        EventStatManager.onConnected();
        if (dialog != null) {
            dialog.cancel();
        }
        app.droneController.requestDeviceInfo();
        app.droneController.setTrackEnabled((byte) 1);
        app.droneController.requestCameraParams();
        app.droneController.requestFlyParams();
        app.droneController.requestGimbalParams();

        // Reads the two byte arrays, sends them under ids 0 and 250 and writes the same bytes to
        // local record files, all on an executor thread instead of the caller's.
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                byte[] address = NetworkUtils.getAddressBytes();
                byte[] pri = NetworkUtils.getPrivateBytes();
                app.droneController.sendBytes((short) 0, address);
                app.droneController.sendBytes((short) 250, pri);

                MediaFileUtils.writeRecordBytes(activity, address);//存本地
                MediaFileUtils.writeRecordBytes(activity, pri);//存本地
            }
        });

        EventBus.getDefault().post(new EventCenter(307));
    }

    @Override
    public void onOpticalFlowState(int opticalFlowState) {
        // State 1 re-arms the notice and state 5 shows it if armed. For the sequence 5, 5, 1, 5
        // the notice therefore appears twice. Other states change nothing.
        if(opticalFlowState == 1){
            opticalLandNoteShown = false;
        }
        switch (opticalFlowState) {

            case 5:
                if(!opticalLandNoteShown){
                    opticalLandNoteShown = true;
                    ToastUtils.showNoticeDialog(activity, ToastUtils.getString(R.string.optical_land_note),
                            ToastUtils.getString(R.string.agree));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSignalResult(ResultModel result) {
        if (result.result) {
            signalValue = (Byte) result.data;
            if (signalValue == 0) {
                AppConfig.isNewReceiver = false;
                app.droneController.setReceiverType((byte) 0, (byte) 2);
                PrefsUtils.put(activity, "signal_value", 1);
            } else {
                AppConfig.isNewReceiver = true;
                PrefsUtils.put(activity, "signal_value", 2);
            }
        }
    }

    @Override
    public void onTakePhotoClick() {
        // Returns early on a fast repeat click or while a photo is pending. Neither early return
        // logs the stat event.
        if (ToastUtils.isFastClick()) {
            return;
        }
        if (AppConfig.isTakingPhoto) return;
        // Single mode marks the photo as pending until onShutter or a failed result. Burst mode
        // does not set the flag. If neither mode is set, only the stat event is logged.
        if (AppConfig.isSinglePhoto) {
            if (view != null) {
                view.takeSinglePhoto();
                AppConfig.isTakingPhoto = true;
                SessionManager.onSinglePhoto();
            }
        } else if (AppConfig.isBurstPhoto) {
            if (view != null) {
                view.takeBurstPhoto();
                SessionManager.onBurstPhoto();
            }
        }
        EventStatManager.onEvent("8takepictures");
    }

    @Override
    public void onPhotoModeChanged(int photoMode) {
        if ((photoMode) == 1 && signalValue == 0) {
            if (AppConfig.isTimerPhoto) {
                activity.setSizeOptionEnabled(false);
            } else {
                activity.setSizeOptionEnabled(true);
            }
        } else if ((photoMode) == 1 && signalValue == 1) {
            activity.setSizeOptionEnabled(true);
        }

        AppConfig.isNewReceiver = signalValue != 0;
    }

    /**
     * Stops a shutter sound that may still be playing. data must be a Byte: codes 2 and 4 show
     * nothing, 3 opens the storage notice, and 1, 5 and 6 show a toast. Any other code leaves id
     * at 0 and shows nothing.
     */
    public void showPhotoError(ResultModel photoResult) {
        LogUtils.log("拍照指令执行失败");
        if (m_SoundPool != null) {
            m_SoundPool.stop(streamId);
        }
        int id = 0;
        switch ((Byte) photoResult.data) {
            case 1:
                id = R.string.photo_timeout;
                break;
            case 3:
                ToastUtils.showNoticeDialog(activity, ToastUtils.getString(R.string.storage_full), activity.getString(R.string.agree));
                return;
            case 2:
                return;
            case 5:
                id = R.string.photo_hw_erro;
                break;
            case 6:
                id = R.string.photo_device_erro;
                break;
            case 4:
                return;
        }
        if (id != 0) {
            ToastUtils.showToast(id);
        }
    }

    @Override
    public void startVideo() {
        app.droneController.startRecord((byte) 0);
        // isRecording is set as soon as the start command is sent, before the drone answers. On a
        // failed start the view's stopRecordView clears it again.
        AppConfig.isRecording = true;
        EventStatManager.onEvent("7video");
    }

    @Override
    public void showExitDialog(int resource) {
        new MaterialDialogBuilderL(activity)
                .cancelable(false)//点击返回键时
                .canceledOnTouchOutside(false)//点击dialog外
                .content(resource)
                .negativeText(R.string.disagree)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .positiveText(R.string.check)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (view != null) {
                            view.closeConnection(false);
                        }
                        EventBus.getDefault().post(new EventCenter(229, 1));
                        activity.finish();
                    }
                }).build().show();
    }

    public void showRecordStartError(ResultModel recordStartResult) {
        // Only code 3 clears isRecording, which startVideo set. Codes 2, 4, 5 and 6 toast without
        // clearing it, and any other code returns silently.
        LogUtils.log("录像启动失败");
        int id = 0;
        switch ((Byte) recordStartResult.data) {
            case 3:
                AppConfig.isRecording = false;
                ToastUtils.showNoticeDialog(activity, ToastUtils.getString(R.string.storage_full), activity.getString(R.string.agree));
                return;
            case 4:
                id = R.string.in_video_progress;
                break;
            case 5:
                id = R.string.photo_hw_erro;
                break;
            case 6:
                id = R.string.photo_device_erro;
                break;
            case 2:
                id = R.string.io_error;
                break;
            default:
                return;
        }
        ToastUtils.showToast(id);
    }

    @Override
    public void stopRecordIfRunning() {
        if (AppConfig.isRecording) {
            AppConfig.isRecording = false;
            app.droneController.stopRecord((byte) 0);
        }
    }

    public void playShutterSound(int photoCount) {
        // Muted returns before m_SoundPool is used. Otherwise initSound must already have run.
        boolean isMute = (boolean) PrefsUtils.get(ToastUtils.getContext(), "isphotomute", false);
        if (isMute) {
            return;
        }
        // SoundPool's loop argument counts extra repeats. So one photo plays once, and N photos
        // loop N-1 times for N plays at rate 0.95. The listed devices get N loops: for 3 photos
        // that is 4 plays instead of 3.
        if (photoCount == 1) {
            streamId = m_SoundPool.play(photoflag1, 1, 1, 0, 0, 1);
        } else {
            LogUtils.log("brand: " + Build.BRAND + " model: " + Build.MODEL);
            // 以下机型多循环一次
            int id = (Build.BRAND.equalsIgnoreCase("meizu")
                    || Build.MODEL.contains("PE-TL")
                    || Build.MODEL.contains("CHE-TL00")
                    || Build.BRAND.equalsIgnoreCase("xiaomi")
                    || Build.MODEL.equalsIgnoreCase("moto x pro")
                    || Build.MODEL.equalsIgnoreCase("SM-N9002")
                    || Build.BRAND.equalsIgnoreCase("ZTE")
                    || Build.BRAND.equalsIgnoreCase("letv")
                    ) ? m_SoundPool.play(photoflag1, 1, 1, 0, photoCount, (float) 0.95)
                    : m_SoundPool.play(photoflag1, 1, 1, 0, photoCount - 1, (float) 0.95);
            streamId = id;
        }
    }

    public void showRecordStopError(ResultModel response) {
        // data must be a Byte: 3 opens the storage notice, 2 shows nothing, and 5, 7 and 8 show a
        // toast. Any other code leaves id at 0 and shows nothing.
        LogUtils.log("录像停止失败");
        int id = 0;
        switch ((Byte) response.data) {
            case 3:
                ToastUtils.showNoticeDialog(activity, ToastUtils.getString(R.string.storage_full), activity.getString(R.string.agree));
                return;
            case 8:
                id = R.string.gcsfc_recording;
                break;
            case 5:
                id = R.string.photo_hw_erro;
                break;
            case 7:
                id = R.string.video_not_start;
                break;
            case 2:
                return;
        }
        if (id != 0) {
            ToastUtils.showToast(id);
        }
    }

    @Override
    public void openMoreFunctions() {
        // Menus are hidden and the flag set before the new screen starts, so the flag is already
        // true when that screen opens.
        activity.hideMenus();
        AppConfig.isInMoreFunctions = true;
        Intent intent = new Intent(activity, MoreFunParaActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void enterFlyMode() {
        // Asks the drone for its fly mode, then marks fly mode as on and resets the mode-change
        // and speed-change flags that onFlyModeChanged and setSpeed use.
        app.droneController.requestFlyMode();
        AppConfig.isModeChanging = false;
        AppConfig.isInFlyMode = true;
        AppConfig.speedChanged = false;
    }

    @Override
    public void onLandingClick() {
        // Uses auto landing or plain landing depending on autoLandEnabled. It then clears the mode
        // flags, disables tracking, asks for the fly mode and posts event 97.
        if (AppConfig.autoLandEnabled) {
            activity.startAutoLand();
        } else {
            activity.startLand();
        }

        AppConfig.isModeChanging = false;
        AppConfig.isInFlyMode = false;
        AppConfig.isRotating = false;

        app.droneController.setTrackEnabled((byte) 0);
        app.droneController.requestFlyMode();

        EventBus.getDefault().post(new EventCenter(97));
    }

    @Override
    public void initSound() {
        // Up to 10 streams on the music stream. load is asynchronous, so a play call before
        // loading finishes produces no sound.
        m_SoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        photoflag1  = m_SoundPool.load(activity, R.raw.take_pic, 1);
    }

    @Override
    public void applyVibrateSetting() {
        // The vibration preference defaults to false when it has never been stored.
        boolean isViberator = (boolean) PrefsUtils.get(activity, "photoViberator", false);
        VibrateUtils.setEnabled(isViberator);
    }

    @Override
    public void onPhotoParamsChanged() {
        // 设置拍照的基础参数 质量与拍照模式
        byte photoQuality = CameraBaseParamModel.getInstance().photoQuality;
        byte photoModel = CameraBaseParamModel.getInstance().photoModel;

        LogUtils.log("photoQuality: " + photoQuality + " photoModel: " + photoModel);

        // Photo model 0 means single shots with a count of 1. Any other value switches to burst
        // mode. The flags are set before onPhotoNumChanged runs because that method checks
        // isBurstPhoto.
        if (photoModel == 0x0) {
            AppConfig.isSinglePhoto = true;
            AppConfig.isBurstPhoto = false;
            activity.setPhotoCount(1);
        } else {
            AppConfig.isSinglePhoto = false;
            AppConfig.isBurstPhoto = true;
            onPhotoNumChanged();
        }
    }

    @Override
    public void onPhotoNumChanged() {
        // 获取连拍参数数目
        int photoIdx = CameraDetailParamModel.getInstance().photonums;

        // The burst count is saved on every call, but shown on the activity only in burst mode.
        PrefsUtils.put(activity, "photopic", photoIdx);

        LogUtils.log(" photonums: " + photoIdx);

        if (AppConfig.isBurstPhoto) {
            activity.setPhotoCount(photoIdx);
        }
    }

    @Override
    public void onDestroy() {
        // Drops both references. After this, methods that call activity without a null check must
        // not be invoked.
        view = null;
        activity = null;
    }

    @Override
    public void releaseSound() {
        // Returns when initSound never ran. Otherwise the shutter sound is unloaded before the
        // pool is released.
        if (m_SoundPool == null) {
            return;
        }
        m_SoundPool.unload(photoflag1);
        m_SoundPool.release();
    }

    /**
     * Starting at 0 means the first periodicCheck always acts.
     */
    private long lastCheckTime = 0;

    @Override
    public void periodicCheck() {
        long now = System.currentTimeMillis();
        // Acts at most once per 5000 ms, and then stops only the first active item, in the order
        // recording, rotation, recognition. Example: calls at 0 s, 3 s and 6 s act at 0 s and 6 s.
        if (now - lastCheckTime > 5000) {
            lastCheckTime = now;
            if (AppConfig.isRecording) {
                activity.stopRecordView();
            } else if (AppConfig.isRotating) {
                activity.exitControlMode();
            } else if (AppConfig.recognizeState != 0) {
                activity.stopRecognize();
            }
        }
    }

    @Override
    public void sendPhotoCommand() {
        activity.onTrackShutter();
        if (AppConfig.isFaceTrack) {
            app.droneController.sendTrackShutter(0x0, (byte) 1);
        } else if (AppConfig.isGestureTrack) {
            app.droneController.sendGestureShutter((short) photoIndex++, (byte) 1);
        } else {
            app.droneController.sendTrackShutter((short) photoIndex++, (byte) 1);
        }
        AppConfig.isGestureTrack = false;
        AppConfig.isFaceTrack = false;
        AppConfig.isTargetSelected = false;
        AppConfig.isTrackStarted = false;
    }

    @Override
    public void onTargetLost() {
        ToastUtils.showToast(ToastUtils.getString(R.string.target_lost));
        VibrateUtils.vibrate(ToastUtils.getContext());
        activity.clearTrackTarget();
        AppConfig.isGestureTrack = false;
        AppConfig.isFaceTrack = false;
        AppConfig.isTargetSelected = false;
        AppConfig.isTrackStarted = false;
        // Outside dual mode tracking is also disabled on the drone; in dual mode it stays on.
        if (!isDualMode) {
            app.droneController.setTrackEnabled((byte) 0);
        }
    }

    @Override
    public void sendFaceTrackCommand() {
        activity.onTrackStart();
        if (AppConfig.isFaceTrack) {
            app.droneController.sendTrack(0x0, (byte) 1);
        } else if (AppConfig.isGestureTrack) {
            app.droneController.sendGestureTrack((short) photoIndex++, (byte) 1);
        } else {
            app.droneController.sendTrack((short) photoIndex++, (byte) 2);
        }

    }

    @Override
    public void resetModule() {
        app.droneController.stopModules();
        app.droneController.startModules();
    }

    @Override
    public MaterialDialog showTwoGcsDialog() {
        return new MaterialDialogBuilderL(activity)
                    .cancelable(false)
                    .title(R.string.twogcs_note)//头标题
                    .content(R.string.twogcs_content)
                    .positiveText(R.string.agree)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            activity.twoGcsDialog = null;
                        }
                    }).show();
    }

    @Override
    public void openWifiSettings() {
        EventStatManager.onEvent("18clickWIFI");
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Puts the camera window in fullscreen before handing over to the system Wi-Fi settings,
        // which open without a transition animation.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    @Override
    public void showWifiWarning() {
        // Returns without a dialog when the activity is gone, finishing or destroyed. The warning
        // appears only when the Wi-Fi band is unsupported and there is no connection.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!NetworkUtils.isWifiBandSupported(activity) && !AppConfig.isConnected) {
            new MaterialDialogBuilderL(activity)
                    .cancelable(false)
                    .content(R.string.blackphone_wifihz_note)
                    .positiveText(R.string.ikonw).build().show();
        }
    }

    @Override
    public void onExitClick() {
        // Checked in priority order: recording, then face tracking, then a pending photo, then a
        // plain exit. When both recording and face tracking are active, two confirmations are
        // chained. Declining either one leaves everything running.
        if(AppConfig.isRecording){
            ToastUtils.showConfirmDialog(activity, R.string.record_exit_confirm, R.string.agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.stopRecordView();
                    activity.setBusy(false);
                    if (AppConfig.isFaceTrack) {
                        ToastUtils.showConfirmDialog(activity, R.string.facetrack_exit_confirm, R.string.agree, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.stopFaceTrack();
                                activity.setBusy(false);
                                activity.finish();
                            }
                        }, R.string.disagree);
                    } else {
                        activity.finish();
                    }
                }
            }, R.string.disagree);
        } else if (AppConfig.isFaceTrack) {
            ToastUtils.showConfirmDialog(activity, R.string.facetrack_exit_confirm, R.string.agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.stopFaceTrack();
                    activity.setBusy(false);
                    activity.finish();
                }
            }, R.string.disagree);
        } else if (AppConfig.isTakingPhoto){
            ToastUtils.showConfirmDialog(activity, R.string.takephoto_exit_confirm, R.string.agree, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.isTakingPhoto = false;
                    activity.setBusy(false);
                    activity.finish();
                }
            }, R.string.disagree);
        } else {
            activity.setBusy(false);
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        // Re-arms onFirstReport for this resume, resets MiscUtils and starts the online GPS
        // download that requestAgpsData depends on through onlineGpsReady.
        isFirstRceiveReport = false;
        MiscUtils.reset();
        OnlineGpsManager.getInstance().downloadOnlineGps();
    }
}
