/*
 * Dynamically registered receiver that turns four system broadcasts into calls on one listener:
 * screen on, screen off, user present, and system-dialog closing whose reason extra is "homekey".
 * startObserver stores the listener and registers; endObserver unregisters once and drops the
 * listener, after which late broadcasts are ignored.
 */
package com.selnelor.dv.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches screen on/off, unlock and the home key for the player screen and hands them to its
 * ScreenStateListener.
 */
public class MyBroadcastReceiver extends BroadcastReceiver
{
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private Context mContext;
    private ScreenStateListener mScreenStateListener;
    /**
     * Lets endObserver unregister only once, because unregistering a receiver that is not
     * registered makes Android throw IllegalArgumentException.
     */
    private boolean bRegistered = false;

    public interface ScreenStateListener
    {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();

        void onHomePressed();
    }

    public MyBroadcastReceiver(Context context)
    {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // No listener means the observer was never started or has been ended, so the broadcast is
        // ignored.
        if (mScreenStateListener == null)
        {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action))
        {
            mScreenStateListener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            mScreenStateListener.onScreenOff();
        } else if (Intent.ACTION_USER_PRESENT.equals(action))
        {
            mScreenStateListener.onUserPresent();
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)))
        {
            // Only the "homekey" reason counts; ACTION_CLOSE_SYSTEM_DIALOGS with any other reason
            // or none is ignored.
            mScreenStateListener.onHomePressed();
        }
    }

    public void startObserver(ScreenStateListener listener)
    {
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Screen on/off broadcasts reach only receivers registered in code, which is why
        // registration happens here. Calling startObserver again registers again.
        mContext.registerReceiver(this, filter);
        bRegistered = true;
    }

    public void endObserver()
    {
        if (bRegistered)
        {
            mContext.unregisterReceiver(this);
            bRegistered = false;
        }
        mScreenStateListener = null;
    }
}
