/*
 * Runs the video player screen. It takes a list of URIs and a start index from the intent, sends
 * numbered commands to a PlayControlThread through mPlayControlHandler, and reacts to the numbered
 * results that the thread posts to mPlayStateChangedHandler on the main thread. mEventHandler,
 * also on the main thread, handles UI timing: the progress refresh loop and the delayed hiding of
 * the overlay, volume and brightness panels. Playback depends on the SurfaceView: surfaceCreated
 * starts the player on the holder and pushes the current URI, and surfaceDestroyed stops it. A
 * vertical drag on the left or right half of the screen changes brightness or media volume, a
 * short tap toggles the overlay, and the play, previous and next buttons send commands through the
 * same path.
 */
package com.selnelor.dv.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.res.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoControlActivity extends Activity implements MyBroadcastReceiver.ScreenStateListener
{
    private static final String TAG = "Sven";
    
    /**
     * Intent extra keys: "start" holds an int index into the "list" string array of URIs. onCreate
     * reads both.
     */
    public static final String INTENT_FLAG_START_INDEX = "start";
    public static final String INTENT_FLAG_LIST        = "list";
    
    private ImageView          ivBack                  = null;
    private ImageView          ivPlay                  = null;
    private ImageView          ivNext                  = null;
    private ImageView          ivPrev                  = null;
    private RelativeLayout     layoutOverlay           = null;
    private LinearLayout       layoutBrightness        = null;
    private LinearLayout       layoutVolume            = null;
    private TextView           tvCurrentPosition       = null;
    private TextView           tvDuration              = null;
    private TextView           tvTitle                 = null;
    private TextView           tvBrightnessLevel       = null;
    private TextView           tvVolumeLevel           = null;
    private View               viewBrightnessLevel     = null;
    private View               viewVolumeLevel         = null;
    private View               viewBrightnessMax       = null;
    private View               viewVolumeMax           = null;
    private SeekBar            seekBar                 = null;
    private SurfaceView        surface                 = null;
    
    /**
     * The gesture for the current touch. It is reset to TOUCH_ACTION_NULL on each ACTION_DOWN and
     * fixed by the first ACTION_MOVE that passes guessTouchAction's thresholds, so one drag cannot
     * switch from brightness to volume partway through.
     */
    private int                touchAction             = 0;
    private static final int   TOUCH_ACTION_NULL       = 0;
    private static final int   TOUCH_ACTION_SEEK       = 1;
    private static final int   TOUCH_ACTION_VOLUME     = 2;
    private static final int   TOUCH_ACTION_BRIGHTNESS = 3;
    
    /**
     * True while the user drags the seek bar and the duration is known. It stops the progress
     * refresh loop so the loop does not move the thumb under the finger. It is cleared on release
     * and again when the control thread answers with message 23.
     */
    private boolean            bSeeking                = false;
    /**
     * Records that onStart switched the system brightness mode from automatic to manual, so onStop
     * knows to switch it back.
     */
    private boolean            bAutoBrightness         = false;
    /**
     * The last portrait surface height computed from real video dimensions. resizeSurfaceView
     * reuses it when the thread reports no video size.
     */
    private int                srcVideoHeight          = 0;
    
    /**
     * Scale used for volume steps until doTouchVolume first gets the AudioManager and reads the
     * real maximum of the music stream.
     */
    private int                maxAudioVolume          = 15;
    private AudioManager       audioManager            = null;
    
    /**
     * The playlist from the intent. playingIndex is the entry that videoPushDmr sends, and the
     * previous and next buttons move it without wrapping.
     */
    private ArrayList<String>  mAllURIs                = null;
    private int                playingIndex            = 0;
    
    
    private boolean            isDestory               = false;
    private boolean            isPause                 = false;
    /**
     * Mirrors the playing state that the control thread last reported. It decides which command
     * the play button sends and gates the progress refresh loop.
     */
    private boolean            isPlaying               = true;
    /**
     * Set once a URI has been pushed. The failure results (26 with another arg1, 400, 205 and 206)
     * clear it, so the next press of the play button pushes the URI again instead of sending
     * command 13.
     */
    private boolean            isClickPlay             = false;
    /**
     * Tracks whether the overlay is visible, so repeated show or hide messages change nothing and
     * runOnclick knows which way to toggle.
     */
    private boolean            isShowOverlay           = true;
    private boolean            isBackGround            = false;
    /**
     * Duration in the same unit as mCurrentPosition. Zero means unknown, which disables
     * refreshProgress and seeking with the seek bar.
     */
    private int                mDuration               = 0;
    private int                mCurrentPosition        = 0;
    /**
     * Volume sent to the control thread as message 17 when a volume drag ends. doTouchVolume fills
     * it on the music stream's scale and case 202 fills it on a 0..15 scale.
     */
    private int                mCurrentVolume          = 0;
	/**
	 * False between ACTION_DOWN and ACTION_UP. runOnclick reads it 350 ms after the press, so only
	 * a quick tap toggles the overlay.
	 */
	private boolean            mTouchHandUp            = true;
	private MyBroadcastReceiver broadcastReceiver      = null;
    
	/**
	 * Bound to the control thread's looper, with the thread object itself as the Handler.Callback,
	 * so every command sent here is handled on that thread. startPlayControlHandler replaces it
	 * together with the thread.
	 */
	private Handler            mPlayControlHandler     = null;
	private PlayControlThread  mPlayControlThread      = null;
    
	/* msg */
    private static final int   MSG_REFRESH_PROGRESS    = 1;
    private static final int   MSG_SHOW_OVERLAY        = 2;
    private static final int   MSG_HIDE_OVERLAY        = 3;                                     // hide
                                                                                                 // all
                                                                                                 // overlay
    private static final int   MSG_HIDE_VOLUME         = 4;
    private static final int   MSG_HIDE_BRIGHTNESS     = 5;
    
    /**
     * Pixels a finger must move on at least one axis before guessTouchAction picks a gesture.
     */
    private static final int   MIN_MOVE_DISTANCE       = 20;
    /**
     * Delay in ms before the volume panel hides after a volume report (message 202). The overlay
     * uses a literal 8000 ms instead.
     */
    private static final int   OVERLAY_TIME_AUTO_HIDE  = 3000;
    private TextView           txtDialog               = null;
    private View               vDialog                 = null;
    private Dialog             mLoadingDialog          = null;
    private WifiDisconnectReceiver disconnectReceiver  = null;
    private ImageView imageLine;
    
    /**
     * Raw screen coordinates of the last reference point. They are set on ACTION_DOWN and moved
     * forward each time a volume or brightness step is applied, so each yDiff measures only the
     * movement since the last step.
     */
    private int savedX = 0, savedY = 0;
    private int screenWidth, screenHeight;//屏幕的宽度和高度
    private float density;
    
    /**
     * Holds the activity through a WeakReference so that delayed messages waiting in the queue do
     * not keep it reachable. Once the activity has been collected, each message is dropped with a
     * log line. It runs on the main looper, so it may touch views.
     */
    private static class EventHandler extends Handler
    {
        private WeakReference<VideoControlActivity> activity = null;
        
        public EventHandler(VideoControlActivity activity)
        {
            this.activity = new WeakReference<VideoControlActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            VideoControlActivity lActivity = activity.get();
            if (lActivity == null)
            {
                Log.d(TAG, "WeakReference Outer Activity is NULL");
                return;
            }
            
            switch (msg.what)
            {
            
                // The loop re-posts itself only while the activity is alive, no seek drag is
                // active and playback is marked as playing. When any of these fails the chain
                // ends, and it starts again only when MSG_REFRESH_PROGRESS is sent anew, as cases
                // 26, 23, 203 and 302 do.
                case MSG_REFRESH_PROGRESS:
                    Log.d(TAG, "isDestory=" + lActivity.isDestory + " bSeeking=" + lActivity.bSeeking);
                    if (!lActivity.isDestory && !lActivity.bSeeking && lActivity.isPlaying)
                    {
                    	lActivity.refreshProgress();
                        // 每500MS刷新一次进度条
                        sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 500L);
                    }
                    break;
                
                // Showing the overlay replaces any pending hide with a fresh 8 s timer, so it
                // stays up for the full 8 s.
                case MSG_SHOW_OVERLAY:
                    Log.d(TAG, "MSG_SHOW_OVERLAY");
                    if (!lActivity.isShowOverlay)
                    {
                        lActivity.isShowOverlay = true;
                        lActivity.layoutOverlay.setVisibility(View.VISIBLE);
                        removeMessages(MSG_HIDE_OVERLAY);
                        sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000L);
                    }
                    break;
                
                // Hiding the overlay also hides the brightness and volume panels with GONE, while
                // their own hide messages use INVISIBLE.
                case MSG_HIDE_OVERLAY:
                    Log.d(TAG, "MSG_HIDE_OVERLAY");
                    if (lActivity.isShowOverlay)
                    {
                        lActivity.isShowOverlay = false;
                        lActivity.layoutOverlay.setVisibility(View.GONE);
                        lActivity.layoutBrightness.setVisibility(View.GONE);
                        lActivity.layoutVolume.setVisibility(View.GONE);
                    }
                    break;
                case MSG_HIDE_VOLUME:
                    lActivity.layoutVolume.setVisibility(View.INVISIBLE);
                    break;
                case MSG_HIDE_BRIGHTNESS:
                    lActivity.layoutBrightness.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            
            super.handleMessage(msg);
        }
    }
    
    /**
     * Non-static and created while the activity is constructed on the main thread, so it binds to
     * the main looper. startPlayControlHandler passes it to the control thread, which posts its
     * results here.
     */
    private Handler mPlayStateChangedHandler = new PlayStateChangedHandler();
    
    private Handler mEventHandler = new EventHandler(this);
    
    static
    {
        G.loadLibrarys();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.dmc_video_control);
        findAllViews();
        updateScreenWidthHeight();
        // Paired with endObserver in onDestroy.
        broadcastReceiver = new MyBroadcastReceiver(VideoControlActivity.this); 
        broadcastReceiver.startObserver(this);
        Intent intent = getIntent();
        // get all URIs and which one is current playing
        if (intent != null)
        {
            mAllURIs = intent.getStringArrayListExtra(INTENT_FLAG_LIST);
            if (mAllURIs != null)
            {
                // An index at or past the list size falls back to the first item. For example,
                // start 5 with 3 URIs plays index 0.
                playingIndex = intent.getIntExtra(INTENT_FLAG_START_INDEX, 0);
                if (playingIndex >= mAllURIs.size())
                {
                    playingIndex = 0;
                }
            }
            isDestory = false;
        }
        else
        {
            finish();
        }
        // The control thread must exist before setCallbacks registers the surface callback,
        // because surfaceCreated calls mPlayControlThread directly.
        startPlayControlHandler();
        Log.i(TAG, "setCallbacks");
        setCallbacks();
        refreshViewStatus();
        refreshTitleBar();
        // The overlay starts visible and hides itself after 8 s unless a touch cancels the timer.
        mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000L);
    }
    
    @Override
    protected void onStart()
    {
        Log.i(TAG, "onStart");
        
        // system auto_brightness only enable
        bAutoBrightness = isAutoBrightness();
        // Acts only when the system is in automatic mode. It switches the system to manual and
        // fixes this window at half brightness, so the changes made by doTouchBrightness take
        // effect. onStop switches the system back to automatic.
        if (bAutoBrightness)
        {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings
                    .System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = .5F;
            getWindow().setAttributes(layout);
        }
        // Listens for Wi-Fi network state changes plus one custom action. onStop releases and
        // unregisters it, so it exists only between onStart and onStop.
        disconnectReceiver = new WifiDisconnectReceiver(this);
        IntentFilter intentFilter = new IntentFilter(
                WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("com.gku.yutupro.DV_ISALIVE_ACTION");
        registerReceiver(disconnectReceiver, intentFilter);
        super.onStart();
    }
    
    @Override
    protected void onStop()
    {
        Log.i(TAG, "onStop");
        if (bAutoBrightness)
        {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings
                    .System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
        if (disconnectReceiver != null)
        {
        	disconnectReceiver.release();
            this.unregisterReceiver(disconnectReceiver);
            disconnectReceiver = null;
        }
        super.onStop();
    }
    
    @Override
	protected void onResume()
    {
        Log.d(TAG, "onResume");
        isPause = false;
        if (!G.dv.ip.equals(G.DEFAULTE_IP)){
        	imageLine.setVisibility(View.VISIBLE);
        } else
        	imageLine.setVisibility(View.GONE);
        super.onResume();
    }
    
    @Override
	protected void onPause()
    {
        isPause = true;
        Log.i(TAG, "onPause");
        
        // Pauses only when the thread reports that it is playing. onResume does not resume
        // playback, so the user restarts it with the play button.
        if (mPlayControlThread.isbPlaying()) {
        	mPlayControlThread.pausePlayer();
		}
        
        super.onPause();
    }
        
    
	@Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        if (broadcastReceiver != null) {
        	broadcastReceiver.endObserver();
        	Log.i(TAG, "注销");
		}
        
        // Set first, so showLoadingDialog and the progress loop stop touching views during
        // teardown.
        isDestory = true;
        
        if (mLoadingDialog != null)
        {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        
        // Both queues are cleared before the thread quits, so no delayed overlay timer or queued
        // command runs after destruction.
        mEventHandler.removeCallbacksAndMessages(null);
        mPlayControlHandler.removeCallbacksAndMessages(null);
        stopMessageHandler();
        super.onDestroy();
    }
    
    private void startPlayControlHandler()
    {
        // A new thread is created only when none exists or the previous one has ended. The handler
        // is then rebuilt on the new thread's looper.
        if (mPlayControlThread == null || !mPlayControlThread.isAlive())
        {
            mPlayControlThread = new PlayControlThread("PlayControlThread", mPlayStateChangedHandler, this);
            mPlayControlThread.start();
            mPlayControlHandler = new Handler(mPlayControlThread.getLooper(), mPlayControlThread);
        }
    }
    
    private void stopMessageHandler()
    {
    	mPlayControlThread.quit();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
        
            // Records the press point, resets the gesture, cancels the overlay auto-hide and
            // schedules runOnclick for 350 ms later. If the finger is still down at that point,
            // the press counts as a drag or a hold and the overlay is left as it is.
            case MotionEvent.ACTION_DOWN:
                savedX = (int) event.getRawX();
                savedY = (int) event.getRawY();
                touchAction = TOUCH_ACTION_NULL;
                Log.d(TAG, "ACTION_DOWN MSG_REFRESH_PROGRESS");
                mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
                mTouchHandUp = false;
                mEventHandler.postDelayed(runOnclick, 350);
                break;
            
            // Lifting the finger restarts the 8 s auto-hide. A volume drag sends its final value
            // to the control thread as message 17 with the volume in obj. A brightness drag hides
            // its panel after 1 s.
            case MotionEvent.ACTION_UP:
            	mTouchHandUp = true;
            	mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY, 8000L);// 刷新 8s 自动隐藏
            	if (touchAction == TOUCH_ACTION_VOLUME)
            	{
            		Message message = mPlayControlHandler.obtainMessage();
            		message.what = 17;
            		message.obj = mCurrentVolume;
            		mPlayControlHandler.sendMessage(message);
            	}
            	if (touchAction == TOUCH_ACTION_BRIGHTNESS)
            	{
            		mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, 1000L);
            	}
                break;
            
            // Until guessTouchAction returns something other than NULL, every move checks the
            // gesture again. After that the choice holds until the next ACTION_DOWN.
            case MotionEvent.ACTION_MOVE:
            	if (touchAction == TOUCH_ACTION_NULL)
            	{// 确定操作
            		touchAction = guessTouchAction(event);
            	}
            	switch (touchAction)
            	{
            		case TOUCH_ACTION_VOLUME:
            			doTouchVolume(event);
            			break;
            		case TOUCH_ACTION_BRIGHTNESS:
            			doTouchBrightness(event);
            			break;
            		default:
            			break;
            	}
            	break;
            
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Returns true only when the brightness mode setting reads automatic. A missing setting counts
     * as manual.
     */
    private boolean isAutoBrightness()
    {
        boolean autoBrightness = false;
        try
        {
            if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings
                    .System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
            {
                autoBrightness = true;
            }
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
        return autoBrightness;
    }
    
    /**
     * Skipped while the duration is unknown or the user is seeking. The position comes in
     * milliseconds: 30000 ms into a 120 s video gives 30000*100/120/1000 = 25 on the 0..100 seek
     * bar and the label 00:00:30.
     */
    private void refreshProgress()
    {
        if (!isDestory && mDuration != 0 && !bSeeking)
        {
        	tvDuration.setText(seconds2String(mDuration));
            int position = mPlayControlThread.getCurrentPosition();
            mCurrentPosition = position/ 1000;
            Log.d(TAG, "position=" + position + " mDuration=" + mDuration);
            seekBar.setProgress(position * 100 / mDuration/1000);
            tvCurrentPosition.setText(seconds2String(mCurrentPosition));
        }
    }
    
    /**
     * Shows the part after the last '/' plus a counter that starts at 1. "/media/clip.mp4" at
     * index 2 of 10 becomes "clip.mp4 (3/10)". A URI with no '/' is shown whole, because
     * lastIndexOf returns -1 and substring starts at 0.
     */
    private void refreshTitleBar()
    {
        if (mAllURIs != null)
        {
            String position = String.format(" (%d/%d)", playingIndex + 1, mAllURIs.size());
            String fullName = mAllURIs.get(playingIndex);
            int index2 = fullName.lastIndexOf('/');
            String name = fullName.substring(index2 + 1);
            tvTitle.setText(name + position);
        }
    }
    
    /**
     * Resets progress state and views to a stopped, zero state. It runs before a new item plays
     * and after stop or error results. It also clears mDuration, which halts refreshProgress until
     * a new duration arrives.
     */
    private void refreshViewStatus()
    {
        mDuration = 0;
        mCurrentPosition = 0;
        seekBar.setProgress(0);
        isPlaying = false;
        ivPlay.setImageResource(R.drawable.selector_button_play);
        tvDuration.setText("00:00:00");
        tvCurrentPosition.setText("00:00:00");
        surface.setVisibility(View.VISIBLE);
    }
    
    /**
     * Besides looking up views, it inflates the loading dialog's content once, so
     * showLoadingDialog and message 301 can set its text. The play, previous, next and seek
     * controls each get a touch listener that only manages the overlay timer.
     */
    private void findAllViews()
    {
        surface = (SurfaceView) findViewById(R.id.surfaceView);
        layoutOverlay = (RelativeLayout) findViewById(R.id.layoutOverlay);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        ivPrev = (ImageView) findViewById(R.id.ivPrev);
        tvCurrentPosition = (TextView) findViewById(R.id.tvCurrentPosition);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        seekBar = (SeekBar) findViewById(R.id.sbProgress);
        layoutBrightness = (LinearLayout) findViewById(R.id.layoutBrightness);
        layoutVolume = (LinearLayout) findViewById(R.id.layoutVolume);
        viewBrightnessLevel = (View) findViewById(R.id.viewBrightnessLevel);
        viewVolumeLevel = (View) findViewById(R.id.viewVolumeLevel);
        tvBrightnessLevel = (TextView) findViewById(R.id.tvBrightnessLevel);
        tvVolumeLevel = (TextView) findViewById(R.id.tvVolumeLevel);
        viewBrightnessMax = (View) findViewById(R.id.viewBrightnessMax);
        viewVolumeMax = (View) findViewById(R.id.viewVolumeMax);
        layoutVolume.setVisibility(View.INVISIBLE);
        layoutBrightness.setVisibility(View.INVISIBLE);
        imageLine = (ImageView) findViewById(R.id.imageLine);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		vDialog = inflater.inflate(R.layout.dmc_control_loading_dialog, null, true);
		txtDialog = (TextView) vDialog.findViewById(R.id.txtDialog);
        ivPlay.setOnTouchListener(new setOntouchListen());
        ivNext.setOnTouchListener(new setOntouchListen());
        ivPrev.setOnTouchListener(new setOntouchListen());
        seekBar.setOnTouchListener(new setOntouchListen());
        
    }
    
    private void setCallbacks()
    {
        Log.i(TAG, "new SurfaceHolderCallback");
        surface.getHolder().addCallback(new SurfaceHolderCallback());
        
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        // The play button has three states. While playing it sends command 15; after a URI has
        // been pushed it sends 13; otherwise it pushes the current URI again. The loading dialog
        // stays until a result message dismisses it.
        ivPlay.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	if (isPlaying)
            	{
            		showLoadingDialog(true);
            		Log.i(TAG, "Pause");
            		mPlayControlHandler.sendEmptyMessage(15);
            	}else if (isClickPlay)
            	{
            		showLoadingDialog(true);
            		Log.i(TAG, "Play");
            		mPlayControlHandler.sendEmptyMessage(13);
            	}
            	else {
            		Log.i(TAG, "1111videoPushDmr");
            		videoPushDmr(v);
				}
            }
        });
        // Previous and next share one listener that checks which view was clicked. At the first or
        // last item the click does nothing. After a move, the new URI is pushed first and then the
        // title and progress views are reset.
        View.OnClickListener navListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAllURIs == null) {
					return;
				} else if (mAllURIs.size() <= 0) {
					return;
				}
				String info = null;
				if (v == ivPrev && playingIndex > 0) {
					playingIndex--;
					info = "Prev";
				} else if (v == ivNext
						&& playingIndex < mAllURIs.size() - 1) {
					playingIndex++;
					info = "Next";
				}
				if (info != null) {
					Log.d(TAG, info);
					Log.i(TAG, "2222videoPushDmr");
	            	videoPushDmr(null);
					refreshTitleBar();
					refreshViewStatus();
				}
			}
        };

        ivPrev.setOnClickListener(navListener);
        ivNext.setOnClickListener(navListener);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
            
        });
        
    }
    
    /**
     * In landscape the surface fills the screen. In portrait it uses the full width, and its
     * height comes from the video's aspect ratio when the thread reports a size. Otherwise it uses
     * the last computed height, or failing that the default from the dimension resource.
     */
    private void resizeSurfaceView(Configuration configurationToResize)
    {
    	updateScreenWidthHeight();
        Configuration cfg = (configurationToResize != null) ? configurationToResize : getResources()
                .getConfiguration();
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	lp.width = screenWidth;
            lp.height = screenHeight;
            
        }
        else
        {
            // portrait
        	lp.width = screenWidth;
            lp.height = (int) (getResources().getDimension(R.dimen.video_default_height) * density);
            // set height according video ratio
            int videoHeight = mPlayControlThread.getVideoHeight();
            int vdieoWidth = mPlayControlThread.getVideoWidth();
            if (vdieoWidth > 0 && videoHeight > 0)
            {
                // Keeps the video's aspect ratio. A width of 1080 with a 1280x720 video gives
                // 1080*720/1280 = 607.
                lp.height = (int) (lp.width * 1.0F * videoHeight / vdieoWidth);
                srcVideoHeight = lp.height;
                
                Log.d(TAG, String.format("Screen:[%d,%d], Video:[%d,%d], Set Surface:[%d,%d]", screenWidth, screenHeight, vdieoWidth,
                        videoHeight, lp.width, lp.height));
            }       else if (srcVideoHeight > 0)
            {// if error, use this
                lp.height = srcVideoHeight;
            }
        }
        surface.setLayoutParams(lp);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "onConfigurationChanged()");
        resizeSurfaceView(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    
    //将屏幕的宽和高赋给屏幕的参数
	private void updateScreenWidthHeight() {
		// Refreshes the cached pixel size and density. It is called on create and before each
		// resize, so a rotation uses the new dimensions.
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	    density = dm.density;
	}
    
	/**
	 * The surface's lifetime frames playback: the player starts only when the surface is created
	 * and stops when it is destroyed, for example when the screen is locked or the app goes to the
	 * background.
	 */
	private class SurfaceHolderCallback implements SurfaceHolder.Callback
    {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			Log.i(TAG, String.format("surfaceChanged(), [%d,%d], format:%d",
					width, height, format));
		}
        
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // Runs on every creation of the surface, including after a return from the background,
            // so the current item is pushed again each time the surface reappears.
            mPlayControlThread.startPlayer(holder);
            videoPushDmr(null);
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            Log.i(TAG, "surfaceDestroyed()");
            // if user push home and lock screen, then surfaceDestroyed will be
            // called
            mPlayControlHandler.removeCallbacksAndMessages(null);//message release
            if (mPlayControlThread != null)
            {
            	mPlayControlThread.stopPlayer();
            }
        }
        
    }
    
    /**
     * Does nothing while the duration is 0. While dragging, the label follows the thumb: progress
     * 25 of 100 on a 120 s video shows 00:00:30. On release, the control thread gets message 16
     * with obj = mDuration * progress, which gives 3000 in that example. The log divides this by
     * the bar's maximum and shows 30.
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener
    {
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        	if (mDuration == 0) {
				return;
			}
        	tvCurrentPosition.setText(seconds2String(mDuration * seekBar.getProgress()/seekBar.getMax()));
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        	if (mDuration == 0) {
				return;
			}
            bSeeking = true;
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	if (mDuration == 0) {
        		seekBar.setProgress(0);
				return;
			}
            bSeeking = false;
            showLoadingDialog(true);
            Message message = mPlayControlHandler.obtainMessage();
            message.what = 16;
            int seekP = mDuration * seekBar.getProgress();
            message.obj = seekP;
            Log.d(TAG, "setSeekP="+seekP/seekBar.getMax());
            mPlayControlHandler.sendMessage(message);
        }
        
    }
    
    /**
     * One volume step equals screenHeight / maxVolume pixels: 1920/15 = 128 px, so a 300 px upward
     * drag adds 2 steps. The result is clamped to 0..max, the panel's bar and number are updated,
     * and the reference point moves forward so the next step counts from here.
     */
    private void doTouchVolume(MotionEvent event)
    {
        // The AudioManager and the stream's maximum are fetched on the first volume drag and then
        // cached.
        if (audioManager == null)
        {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            maxAudioVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // want all Volumes depend on screen's height
        int yDiff = savedY - (int) event.getRawY();
        int perDiff = screenHeight / maxAudioVolume;
        if (Math.abs(yDiff) < perDiff)
        {
            return;
        }
        
        
        int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int newVolume = oldVolume + yDiff / perDiff;
        if (newVolume < 0)
            newVolume = 0;
        else if (newVolume > maxAudioVolume)
            newVolume = maxAudioVolume;
        
        if (oldVolume != newVolume)
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            mCurrentVolume = newVolume;
        }
        mEventHandler.removeMessages(MSG_HIDE_VOLUME);
        ViewGroup.LayoutParams vgl = viewVolumeLevel.getLayoutParams();
        vgl.height = (int) (viewVolumeMax.getHeight() * (newVolume * 1.0f / maxAudioVolume));
        viewVolumeLevel.setLayoutParams(vgl);
        tvVolumeLevel.setText(Integer.toString(newVolume));
        layoutVolume.setVisibility(View.VISIBLE);
        savedX = (int) event.getRawX();
        savedY = (int) event.getRawY();
    }
    
    /**
     * Works like volume but on a 1..255 scale, with one step per screenHeight/255 pixels: 1920/255
     * = 7 px, so a 35 px upward drag adds 5. It starts from the system setting (128 if the setting
     * is absent), applies the result to this window, writes it back to the system setting, and
     * shows it as a 0..15 level: 255 shows 15 and 128 shows 7.
     */
    private void doTouchBrightness(MotionEvent event)
    {
        int screenHeight = this.screenHeight;
        int perDiff = screenHeight / 255;
        int yDiff = savedY - (int) event.getRawY();
        if (Math.abs(yDiff) < perDiff)
        {
            return; // brightness change step is 1 for moving perDiff pixel
        }
        
        float value = 128;
        try
        {
            int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            value = brightness;
        }
        catch (Settings.SettingNotFoundException e)
        {
            e.printStackTrace();
        }
        
        int newBrightness = (int) value + yDiff / perDiff;
        // Clamped to 1..255. The window's value is the same number divided by 255, for example 128
        // gives about 0.5.
        newBrightness = Math.max(1, Math.min(255, newBrightness));
        
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = newBrightness/ 255.0F;
        // Set Window Brightness
        getWindow().setAttributes(lp);
        //set system brightness
        Uri uri = android.provider.Settings.System
                .getUriFor("screen_brightness");
        android.provider.Settings.System.putInt(getContentResolver(),
                "screen_brightness", newBrightness); 
        // Notifying the setting's URI lets observers of screen_brightness see the new value.
        getContentResolver().notifyChange(uri, null);

        ViewGroup.LayoutParams vgl = viewBrightnessLevel.getLayoutParams();
        vgl.height = (int) (viewBrightnessMax.getHeight() * (newBrightness * 1.0f / 255.0f));
        viewBrightnessLevel.setLayoutParams(vgl);
        tvBrightnessLevel.setText(Integer.toString(newBrightness * 15 / 255));
        layoutBrightness.setVisibility(View.VISIBLE);
        savedX = (int) event.getRawX();
        savedY = (int) event.getRawY();
    }
    
    /**
     * Movement must reach 20 px on at least one axis. A mostly horizontal move gives SEEK. A
     * mostly vertical move gives brightness only if the press point and the current point are both
     * left of the middle, and volume only if both are right of it. A drag that crosses the middle
     * or lies exactly on it gives NULL and is checked again on the next move. Example: on a screen
     * 1080 px wide, a press at x 200 that is now at x 210 with a yDiff of 60 gives BRIGHTNESS.
     */
    private int guessTouchAction(MotionEvent event)
    {
    	int half_screen = screenWidth / 2;
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int xDiff = Math.abs(savedX - rawX);
        int yDiff = Math.abs(savedY - rawY);
        if (xDiff < MIN_MOVE_DISTANCE && yDiff < MIN_MOVE_DISTANCE)
        {
            return TOUCH_ACTION_NULL;
        }
        else if (xDiff > yDiff)
        {
            return TOUCH_ACTION_SEEK;
        }
        else
        { // up down first
            if (yDiff > MIN_MOVE_DISTANCE)
            {
                if (savedX < half_screen && rawX < half_screen)
                {
                    return TOUCH_ACTION_BRIGHTNESS; // left side
                }
                else if (savedX > half_screen && rawX > half_screen)
                {
                    return TOUCH_ACTION_VOLUME; // right side
                }
                
            }
        }
        return TOUCH_ACTION_NULL;
    }
    
    /**
     * Receives the control thread's results on the main thread. In cases 26, 21 and 22, only arg1
     * == 100 changes the playing state. Most cases, including the default, dismiss the loading
     * dialog first.
     */
    private class PlayStateChangedHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
        	Log.i(TAG, "msg.what = " + msg.what);
            switch (msg.what)
            {
            
                // When arg1 is 100, it marks playback as playing, starts the progress loop,
                // resizes the surface to the video and reads the duration divided by 1000. Any
                // other arg1 clears isClickPlay, so the next press of the play button pushes
                // again, and shows the failure toast.
                case 26:
                	showLoadingDialog(false);
                	Log.i(TAG, "msg.arg1 = " + msg.arg1);
                	if (msg.arg1 == 100) {
                		isPlaying = true;
                		mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                		resizeSurfaceView(getResources().getConfiguration());
                		ivPlay.setImageResource(R.drawable.selector_button_pause);
                		mDuration = mPlayControlThread.getDuration()/1000;
					}else {
						isClickPlay = false;
						ToastManager.displayToast(VideoControlActivity.this, R.string.video_play_fail);
					}
                    break;
                
                // refreshViewStatus zeroes mDuration, so the old value is saved first to keep the
                // duration label.
                case 106:
                	showLoadingDialog(false);
                    int savedDuration = mDuration;
                    refreshViewStatus();
                    if (savedDuration > 0) {
						tvDuration.setText(seconds2String(savedDuration));
					}
                    break;
                
                case 400:
                	showLoadingDialog(false);
                	isClickPlay = false;
                	refreshViewStatus();
                	break;
                
                case 21:
                	showLoadingDialog(false);
                	if (msg.arg1 == 100) {
                		isPlaying = false;
                		ivPlay.setImageResource(R.drawable.selector_button_play);
					}
                    break;
                
                case 22:
                	showLoadingDialog(false);
                	if (msg.arg1 == 100) {
                		isPlaying = true;
                		ivPlay.setImageResource(R.drawable.selector_button_pause);
					}
                    break;
                
                case 23:
                	showLoadingDialog(false);
                	bSeeking = false;
                	mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                	break;
                
                case 24:
                	showLoadingDialog(false);
                	mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME, 2000L);
                	break;
                
                // arg1 is the duration and arg2 the position, and the position is applied only
                // when it is not past the duration. 30 of 120 gives progress 30*100/120 = 25. A
                // zero duration leaves the progress at 0.
                case 201:
                	showLoadingDialog(false);
                	mDuration = msg.arg1;
                	if (mDuration > 0) {
                		tvDuration.setText(seconds2String(mDuration));
					}
                	if (msg.arg2 <= msg.arg1) {
                		mCurrentPosition = msg.arg2;
                		tvCurrentPosition.setText(seconds2String(mCurrentPosition));
                    	int seekP = 0;
                    	seekP = mDuration > 0 ? (mCurrentPosition * 100 / mDuration) : seekP;
                		seekBar.setProgress(seekP);
					}
                	Log.i(TAG, "duration="+mDuration);
                	Log.i(TAG, "current position="+mCurrentPosition);
                	break;
                
                // arg1 is mapped onto a 0..15 scale: 60 gives 60*15/100 = 9, and the level bar is
                // drawn at 9/15 of the full height.
                case 202:
                	mCurrentVolume = msg.arg1 * 15 / 100;
                	ViewGroup.LayoutParams vgl = viewVolumeLevel.getLayoutParams();
                    vgl.height = (int) (viewVolumeMax.getHeight() * (mCurrentVolume / 15.0));
                    viewVolumeLevel.setLayoutParams(vgl);
                    tvVolumeLevel.setText(Integer.toString(mCurrentVolume));
                    layoutVolume.setVisibility(View.VISIBLE);
                    mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME,
                    		OVERLAY_TIME_AUTO_HIDE); // 音量调节事件自动隐藏
                	break;
                
                case 203:
                    ivPlay.setImageResource(R.drawable.selector_button_pause);
                    isPlaying = true;
                    mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                    break;
                
                case 204:
                	isPlaying = false;
                	ivPlay.setImageResource(R.drawable.selector_button_play);
                	break;
                    
                // Both results clear the play flags and send command 14 back to the control
                // thread.
                case 205:
                case 206:
                	showLoadingDialog(false);
                	isClickPlay = false;
                	isPlaying = false;
                	mPlayControlHandler.sendEmptyMessage(14);
					break;
                
                // Shows the loading dialog and switches the button back to play. Message 301 then
                // writes its arg1 into that dialog as a percentage, and 302 dismisses the dialog
                // and restores the playing state.
                case 300:
                	showLoadingDialog(true);
                	isPlaying = false;
                	ivPlay.setImageResource(R.drawable.selector_button_play);
                	break;
                    
                case 301:
                	Log.i(TAG, "进度："+msg.arg1+"%");
                	txtDialog.setText(msg.arg1+"%");
					break;
                
                case 302:
                	showLoadingDialog(false);
                    ivPlay.setImageResource(R.drawable.selector_button_pause);
                    isPlaying = true;
                    mEventHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
                    break;
                    
                default:
                	showLoadingDialog(false);
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    @Override
    public void onHomePressed()
    {
    	Log.i(TAG, "home键");
    }
    
    @Override
    public void onScreenOn()
    {
    	Log.i(TAG, "屏幕开");
    }
    
    @Override
    public void onScreenOff()
    {
    	Log.i(TAG, "屏幕关");
    }
    
    @Override
    public void onUserPresent()
    {
    	Log.i(TAG, "解锁");
    }
    
    /**
     * Returns false so the view still handles the touch, including clicks and seek-bar drags. It
     * only holds off the 8 s auto-hide while a control is pressed.
     */
    private class setOntouchListen implements View.OnTouchListener
    {
        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mEventHandler.removeMessages(MSG_HIDE_OVERLAY);
                    break;
                case MotionEvent.ACTION_UP:
                    mEventHandler.sendEmptyMessageDelayed(MSG_HIDE_OVERLAY,
                            8000L);// 刷新 8s 自动隐藏
                    break;
            }
            return false;
        }
        
    }
    
    /**
     * Splits seconds into hours, minutes and seconds. 3725 gives 3725/3600 = 1 hour and a
     * remainder of 125; then 125%60 = 5 seconds and 125/60 = 2 minutes, so the result is
     * "01:02:05". Hours are not capped, so 360000 seconds prints "100:00:00".
     */
    private String seconds2String(int seconds)
    {
        int hours = seconds / 3600;
        int minutes  = seconds % 3600;
        int second = minutes % 60;
        minutes /= 60;
        return String.format("%02d:%02d:%02d", hours, minutes, second);
    }
    /**
     * Runs 350 ms after ACTION_DOWN. It toggles the overlay only if the finger has already lifted,
     * so drags and long presses leave the overlay unchanged.
     */
    Runnable runOnclick = new Runnable() {
		
		@Override
		public void run() {
			if (mTouchHandUp)
			{
				if (isShowOverlay)
				{
					mEventHandler.sendEmptyMessage(MSG_HIDE_OVERLAY);
				}
				else
				{
					mEventHandler.sendEmptyMessage(MSG_SHOW_OVERLAY);
				}
			}
		}
	};

	/**
	 * Builds the dialog from vDialog on first use; cancelling it finishes the activity. Showing an
	 * already visible dialog does nothing, and a new show resets its text to the waiting string.
	 * Once onDestroy has set isDestory, the method does nothing, so late results cannot open a
	 * dialog on a finished activity.
	 */
	private void showLoadingDialog(boolean bShow) {
		if (isDestory) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(VideoControlActivity.this,
					R.style.ott_process_dialog);
			mLoadingDialog.setContentView(vDialog);
			mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			
		}
		if (bShow) {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.setCanceledOnTouchOutside(false);
				txtDialog.setText(R.string.push_waiting);
				mLoadingDialog.show();
			}
		} else {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Shows the loading dialog, unregisters the thread's play listener and sends the URI at
	 * playingIndex as message 12. It then sets isClickPlay, so the play button sends 13 instead of
	 * pushing again. The dialog stays until a result message arrives.
	 */
	private void videoPushDmr(View v)
	{
		showLoadingDialog(true);
        if (mPlayControlThread != null)
        {
        	mPlayControlThread.unRegisterPlayListener();
    		Message message = mPlayControlHandler.obtainMessage();
    		Log.i(TAG, "handler handle VIDEO_PULL");
    		message.what = 12;
    		String uri = mAllURIs.get(playingIndex);
    		message.obj = uri;
    		mPlayControlHandler.sendMessage(message);
        }
        isClickPlay = true;
	}
	
}
