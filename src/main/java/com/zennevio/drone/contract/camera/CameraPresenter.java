/*
 * Contract for the main camera screen's presenter. It receives user actions such as shutter, mode
 * switches, landing and exit, and drone-link results passed as ResultModel or as untyped Object.
 * It also receives lifecycle and network callbacks from the view. The interface holds no state.
 * Only showTwoGcsDialog returns a value; every other method is void.
 */
package com.zennevio.drone.contract.camera;

import android.os.Handler;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.bean.ResultModel;

/**
 * 主相机界面的 presenter（实现：camera.CameraPresenterImpl）
 */
public interface CameraPresenter {
    /**
     * registerNetStateReceiver and unregisterNetStateReceiver form a pair, as do initSound and
     * releaseSound.
     */
    void registerNetStateReceiver();
    void setSpeed(int speed);
    void requestAgpsData(int flag, Handler handler);
    void onTakePhotoResult(ResultModel photoResult);
    /**
     * Results typed as Object leave casting to the implementation, which must check the runtime
     * type first.
     */
    void onRecordTimeResult(Object resultModel);
    void onZdOverlayResult(Object resultModel, boolean sure);
    void unregisterNetStateReceiver();
    void onShutter(int photoCount);
    void onVideoStartResult(ResultModel recordStartResult);
    void onFlyModeChanged(Object data);
    void onZOverlayData(Object result, boolean sure);
    void resetCameraState();
    void onTimerPhotoTick(int photoCount);
    void onVideoStopResult(ResultModel recordStopResult);
    void saveShutterMute(Object newIsMute);
    void onNetDisconnected();
    void onModeSwitch(int mode);
    void onFirstReport(ResultModel result);
    void onNetConnected();
    void onOpticalFlowState(int opticalFlowState);
    void onSignalResult(ResultModel result);
    void onTakePhotoClick();
    void onPhotoModeChanged(int photoMode);
    void startVideo();
    void showExitDialog(int resource);
    void stopRecordIfRunning();
    void openMoreFunctions();
    void enterFlyMode();
    void onLandingClick();
    void initSound();
    void applyVibrateSetting();
    void onPhotoParamsChanged();
    void onPhotoNumChanged();
    void onDestroy();
    void releaseSound();
    void periodicCheck();
    void sendPhotoCommand();
    void onTargetLost();
    void sendFaceTrackCommand();
    void resetModule();
    MaterialDialog showTwoGcsDialog();
    void openWifiSettings();
    void showWifiWarning();
    void onExitClick();
    void onResume();
}
