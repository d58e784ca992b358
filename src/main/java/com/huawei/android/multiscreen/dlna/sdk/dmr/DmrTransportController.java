/*
 * Connects a renderer's playback to the DlnaUniswitch bridge in two directions. State and volume
 * changes from the local player are pushed out through the notify methods, each reporting true
 * only when the bridge returns 0. Incoming control requests (play, pause, seek, URI, volume, mute,
 * stop, position) are forwarded to whatever IPlayerController was registered through
 * setPlayerController, and until one is set they return false or null.
 */
package com.huawei.android.multiscreen.dlna.sdk.dmr;

import com.huawei.android.multiscreen.dlna.sdk.common.ETransportState;
import com.huawei.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.huawei.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

public class DmrTransportController implements IDmrTransportController {

    private static final int TRANSPORT_CHANNEL = 6;

    /**
     * Receiver of all forwarded on* calls; it is null until setPlayerController runs and may be
     * set back to null, which makes every on* method return at once.
     */
    private IPlayerController playerController;

    @Override
    public boolean notifyTransportStateChanged(TransportStateInfo state) {
        int ret = -1;
        int value = -1;

        // A null info or a null state skips the bridge call, leaving ret at -1 so the method
        // returns false.
        if (null != state && null != state.getTransportState()) {
            ETransportState transportState = state.getTransportState();
            // Maps each listed enum state to the integer the bridge expects; any other state
            // leaves value at -1, which is still passed to the bridge.
            switch (transportState) {
            case STOPPED:
                value = 1;
                break;
            case PLAYING:
                value = 0;
                break;
            case PAUSED_PLAYBACK:
                value = 2;
                break;
            case NO_MEDIA_PRESENT:
                value = 3;
                break;
            default:
                break;
            }

            ret = DlnaUniswitch.getInstance().dlnaApiDmrSetMediaState(0, value);
        }

        boolean retval = false;
        if (ret != 0) {
            retval = false;
        } else {
            retval = true;
        }

        return retval;
    }

    @Override
    public boolean notifyVolumeChanged(VolumeInfo volumeInfo) {
        int ret = -1;

        // Only the current volume is sent; a null argument leaves ret at -1 and yields false.
        if (null != volumeInfo) {
            ret = DlnaUniswitch.getInstance().dlnaApiDmrNotifyVolume(0, TRANSPORT_CHANNEL,
                    volumeInfo.getCurrentVolume());
        }

        if (ret != 0) {
            return false;
        }
        return true;
    }

    @Override
    public PositionInfo onGetPositionInfo() {
        // Returns null rather than a default position when no player is registered.
        if (null == playerController) {
            return null;
        }

        return playerController.onGetPositionInfo();
    }

    @Override
    public boolean onPause() {
        if (null == playerController) {
            return false;
        }

        return playerController.onPause();
    }

    @Override
    public boolean onPlay() {
        if (null == playerController) {
            return false;
        }

        return playerController.onPlay();
    }

    @Override
    public boolean onSeek(String seektime) {
        if (null == playerController) {
            return false;
        }

        return playerController.onSeek(seektime);
    }

    @Override
    public boolean onSetMute(Boolean mute) {
        if (null == playerController) {
            return false;
        }

        return playerController.onSetMute(mute);
    }

    @Override
    public boolean onSetNextUri(MediaInfo info) {
        if (null == playerController) {
            return false;
        }

        return playerController.onSetNextUri(info);
    }

    @Override
    public boolean onSetUri(MediaInfo info) {
        if (null == playerController) {
            return false;
        }
        return playerController.onSetUri(info);
    }

    @Override
    public boolean onSetVolume(int volume) {
        if (null == playerController) {
            return false;
        }

        return playerController.onSetVolume(volume);
    }

    @Override
    public boolean onStop() {
        if (null == playerController) {
            return false;
        }

        return playerController.onStop();
    }

    /**
     * Can be called at any time; later on* calls use the newest controller.
     */
    @Override
    public void setPlayerController(IPlayerController player) {
        this.playerController = player;
    }
}
