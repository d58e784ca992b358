/*
 * Owns one HiDVRemoteFilePlayer and serialises work on it. Commands in handleMessage and the
 * startPlayer, stopPlayer and quit calls all hold mLock, so the player is never swapped while a
 * command uses it. push plays a uri by chaining setDataSource, prepare and play; other commands
 * act on the current player and answer with a REPLY_* message. Player events come back through the
 * listener methods and become replies without taking the lock. push fails until startPlayer has
 * supplied a surface.
 */
package com.selnelor.dv.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selnelor.dv.player.HiDVPlayerInterface.HiDVMediaType;
import com.selnelor.dv.player.HiDVPlayerInterface.HiDVPlayerListener;
import com.selnelor.dv.player.HiDVPlayerInterface.HiDVPlayerSeekStatus;
import com.selnelor.dv.player.HiDVPlayerInterface.HiDVPlayerStatus;

/**
 * Runs the file player (HiDVRemoteFilePlayer) on its own looper. The screens send it commands as
 * Handler messages (the thread is the Handler's callback) and get the results back on the Handler
 * given to the constructor, with arg1 100 meaning success.
 */
public class PlayControlThread extends HandlerThread implements Handler.Callback, HiDVPlayerListener
{
    private static final String TAG = "PlayControlThread";

    /* commands */
    public static final int MSG_PUSH = 12;
    public static final int MSG_PLAY = 13;
    public static final int MSG_STOP = 14;
    public static final int MSG_PAUSE = 15;
    public static final int MSG_SEEK = 16;
    public static final int MSG_VOLUME = 17;

    /* replies */
    public static final int REPLY_PAUSE = 21;
    public static final int REPLY_PLAY = 22;
    public static final int REPLY_SEEK = 23;
    public static final int REPLY_VOLUME = 24;
    public static final int REPLY_PUSH = 26;
    /**
     * Command replies carry RESULT_OK or RESULT_FAIL in arg1. Event replies differ: REPLY_PROGRESS
     * puts total then current in arg1 and arg2, and the volume and seek replies carry the value
     * itself in arg1.
     */
    public static final int REPLY_PREPARED = 104;
    public static final int REPLY_STOPPED = 106;
    public static final int REPLY_PROGRESS = 201;
    public static final int REPLY_VOLUME_CHANGED = 202;
    public static final int REPLY_PLAYING = 203;
    public static final int REPLY_PAUSED = 204;
    public static final int REPLY_FINISHED = 205;
    public static final int REPLY_ERROR = 206;
    public static final int REPLY_SEEK_START = 300;
    public static final int REPLY_SEEK_PERCENT = 301;
    public static final int REPLY_SEEK_END = 302;
    public static final int REPLY_FAILED = 400;

    public static final int RESULT_OK = 100;
    public static final int RESULT_FAIL = -1;

    /**
     * Guards mPlayer swaps, mHolder and bSourceSet; handleMessage, startPlayer, stopPlayer and
     * quit all hold it.
     */
    private final Object mLock = new Object();
    private final Handler mReplyHandler;
    private final Context mContext;
    private SurfaceHolder mHolder;
    /**
     * Volatile because the getters, pausePlayer and the unregister methods read it without the
     * lock. Each copies it to a local once, so the null check and the call use the same player.
     */
    private volatile HiDVRemoteFilePlayer mPlayer;
    /**
     * True once a push has given the current player a source; the next push then builds a new
     * player instead of reusing it.
     */
    private boolean bSourceSet = false;
    /**
     * Written by commands, releasePlayer and listener events, and read by isbPlaying from any
     * thread.
     */
    private volatile boolean bPlaying = false;

    public PlayControlThread(String name, Handler replyHandler)
    {
        this(name, replyHandler, null);
    }

    public PlayControlThread(String name, Handler replyHandler, Context context)
    {
        super(name);
        mReplyHandler = replyHandler;
        mContext = context;
    }

    private void reply(int what, int arg1, int arg2)
    {
        // With no reply handler every result and event is dropped silently.
        if (mReplyHandler != null)
        {
            mReplyHandler.obtainMessage(what, arg1, arg2).sendToTarget();
        }
    }

    /**
     * Creates the player on the screen's surface; called when the surface is created.
     */
    public void startPlayer(SurfaceHolder holder)
    {
        synchronized (mLock)
        {
            // Kept so push can rebuild the player on the same surface later.
            mHolder = holder;
            // The old player is released before the new one replaces it, so at most one player
            // exists at a time.
            releasePlayer();
            mPlayer = new HiDVRemoteFilePlayer(mContext, holder);
            bSourceSet = false;
        }
    }

    public void stopPlayer()
    {
        synchronized (mLock)
        {
            releasePlayer();
            // Without a holder, later pushes fail with REPLY_FAILED until startPlayer runs again.
            mHolder = null;
        }
    }

    private void releasePlayer()
    {
        HiDVRemoteFilePlayer player = mPlayer;
        // The field is cleared before stopping, so unlocked readers stop seeing the old player as
        // early as possible.
        mPlayer = null;
        bPlaying = false;
        if (player != null)
        {
            // Unregistering first keeps events the old player raises while stopping from turning
            // into replies.
            player.unRegisterListener(this);
            player.stop();
            player.release();
        }
    }

    public void pausePlayer()
    {
        HiDVRemoteFilePlayer player = mPlayer;
        // Unlike MSG_PAUSE, no reply is sent; bPlaying is cleared only if pause reports success.
        if (player != null && player.pause())
        {
            bPlaying = false;
        }
    }

    public boolean isbPlaying()
    {
        return bPlaying;
    }

    public int getCurrentPosition()
    {
        HiDVRemoteFilePlayer player = mPlayer;
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getDuration()
    {
        HiDVRemoteFilePlayer player = mPlayer;
        return player == null ? 0 : player.getDuration();
    }

    public int getVideoWidth()
    {
        HiDVRemoteFilePlayer player = mPlayer;
        return player == null ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight()
    {
        HiDVRemoteFilePlayer player = mPlayer;
        return player == null ? 0 : player.getVideoHeight();
    }

    /** The player screen stops listening before it pushes another file. */
    public void unRegisterPlayListener()
    {
        HiDVRemoteFilePlayer player = mPlayer;
        if (player != null)
        {
            player.unRegisterListener(this);
        }
    }

    /** The image viewer stops listening before it quits the thread. */
    public void unRegisterDeviceListener()
    {
        unRegisterPlayListener();
    }

    @Override
    public boolean quit()
    {
        synchronized (mLock)
        {
            // The player is released under the lock before the looper quits; quitting the looper
            // then drops any pending commands.
            releasePlayer();
        }
        return super.quit();
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        Log.d(TAG, "handleMessage " + msg.what);
        synchronized (mLock)
        {
            switch (msg.what)
            {
                case MSG_PUSH:
                    push((String) msg.obj);
                    break;
                case MSG_PLAY:
                    // Without a player, play is not tried and the reply is RESULT_FAIL.
                    bPlaying = mPlayer != null && mPlayer.play();
                    reply(REPLY_PLAY, bPlaying ? RESULT_OK : RESULT_FAIL, 0);
                    break;
                case MSG_PAUSE:
                {
                    boolean ok = mPlayer != null && mPlayer.pause();
                    if (ok)
                    {
                        bPlaying = false;
                    }
                    reply(REPLY_PAUSE, ok ? RESULT_OK : RESULT_FAIL, 0);
                    break;
                }
                case MSG_SEEK:
                {
                    // obj is duration (s) x bar progress (0-100): ms / 10.
                    boolean ok = false;
                    if (mPlayer != null && msg.obj != null)
                    {
                        try
                        {
                            // For a 150 s file at bar 40 the sender passes 6000, and seek receives
                            // 60000 ms, which is 40 % of the length. A missing obj and an
                            // IllegalStateException from seek both end in RESULT_FAIL.
                            ok = mPlayer.seek((Integer) msg.obj * 10);
                        } catch (IllegalStateException e)
                        {
                            Log.e(TAG, "seek: " + e.getMessage());
                        }
                    }
                    reply(REPLY_SEEK, ok ? RESULT_OK : RESULT_FAIL, 0);
                    break;
                }
                case MSG_VOLUME:
                {
                    boolean ok = mPlayer != null && msg.obj != null && mPlayer.setVolume((Integer) msg.obj);
                    reply(REPLY_VOLUME, ok ? RESULT_OK : RESULT_FAIL, 0);
                    break;
                }
                case MSG_STOP:
                    if (mPlayer != null)
                    {
                        mPlayer.stop();
                    }
                    bPlaying = false;
                    // MSG_STOP replies REPLY_STOPPED with RESULT_OK even when there is no player.
                    reply(REPLY_STOPPED, RESULT_OK, 0);
                    break;
                default:
                    // Unknown codes return false so the Handler can handle them itself.
                    return false;
            }
        }
        return true;
    }

    /**
     * Plays uri from the start. A player that already had a source is made anew on the same
     * surface, so each push starts from a fresh player.
     */
    private void push(String uri)
    {
        if (mHolder == null || uri == null)
        {
            reply(REPLY_FAILED, RESULT_FAIL, 0);
            return;
        }
        // The first push after startPlayer reuses that player because bSourceSet is false; a
        // second push finds it true and builds a new one on mHolder.
        if (mPlayer == null || bSourceSet)
        {
            startPlayer(mHolder);
        }
        mPlayer.registerListener(this);
        // Set before the calls below, so even a failed setDataSource makes the next push start
        // from a fresh player.
        bSourceSet = true;
        // The steps short-circuit: prepare runs only after setDataSource succeeds and play only
        // after prepare; the first false fails the whole push.
        boolean ok = mPlayer.setDataSource(uri, HiDVMediaType.VIDEO) && mPlayer.prepare() && mPlayer.play();
        bPlaying = ok;
        reply(REPLY_PUSH, ok ? RESULT_OK : RESULT_FAIL, 0);
    }

    /* HiDVPlayerListener: player events become replies. */

    @Override
    public void onBufferring(int percent)
    {
    }

    @Override
    public void onUpdateProgress(int current, int totaltime)
    {
        // Positions arrive divided by 1000 with the total first: current 65400 and total 120000
        // give arg1 120 and arg2 65.
        reply(REPLY_PROGRESS, totaltime / 1000, current / 1000);
    }

    @Override
    public void onError(String description)
    {
        bPlaying = false;
        reply(REPLY_ERROR, RESULT_FAIL, 0);
    }

    @Override
    public void onMediaChanged(String url)
    {
    }

    @Override
    public void onTransportStateChange(HiDVPlayerStatus status)
    {
        switch (status)
        {
            case PREPARED:
                reply(REPLY_PREPARED, RESULT_OK, 0);
                break;
            case PLAYING:
                bPlaying = true;
                reply(REPLY_PLAYING, RESULT_OK, 0);
                break;
            case PAUSED:
                bPlaying = false;
                reply(REPLY_PAUSED, RESULT_OK, 0);
                break;
            // A player that stops on its own reports REPLY_FINISHED, not REPLY_STOPPED.
            case STOPED:
                bPlaying = false;
                reply(REPLY_FINISHED, RESULT_OK, 0);
                break;
            case ERROR:
                bPlaying = false;
                reply(REPLY_ERROR, RESULT_FAIL, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateVolume(int volume)
    {
        reply(REPLY_VOLUME_CHANGED, volume, 0);
    }

    @Override
    public void onSeekBufferringState(HiDVPlayerSeekStatus status, int percent)
    {
        switch (status)
        {
            case SEEK_START:
                reply(REPLY_SEEK_START, percent, 0);
                break;
            case SEEK_MID:
                reply(REPLY_SEEK_PERCENT, percent, 0);
                break;
            case SEEK_END:
                reply(REPLY_SEEK_END, percent, 0);
                break;
            default:
                break;
        }
    }
}
