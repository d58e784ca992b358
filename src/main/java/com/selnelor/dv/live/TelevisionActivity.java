/*
 * Shows a live RTSP camera stream from `G.dv` on a SurfaceView and lets the user put the camera to
 * sleep or wake it with a power button. Surface callbacks, a main-thread Handler and player error
 * callbacks all funnel into `startPlayer`, which keeps retrying until playback runs.
 * `destroyPlayer` tears the player down whenever the surface goes away or the camera sleeps.
 * Waking is tracked by polling the camera over UDP and timing the result. Four thumbnails hand
 * local files to an external video activity, and a Wi-Fi receiver keeps `G.dv.macAddress` set to
 * the connected access point's BSSID.
 */
package com.selnelor.dv.live;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actioncam.app.R;
import com.selnelor.camplayer.HiCamPlayer;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class TelevisionActivity extends Activity
{
	private static final String	TAG	= "TelevisionActivity";
	
	private SurfaceView surfaceView;
	private ImageView imagePower;
	private ImageView imageCover;
	private ImageView imageLogo;
	private ImageView[] thumbs;
	private ProgressBar pbWakingProgress;
	
	/**
	 * Volatile because the wake-check thread and the UI thread both read these flags; `bSurfaceOK`
	 * gates every attempt to create a player.
	 */
	private volatile HiCamPlayer player;
	private volatile boolean bSurfaceOK;
	private WifiBroadcastReceiver wifiReceiver;
	
	/**
	 * -1 means no wake cycle is being timed; `MSG_WAKE_SUCCESSS` treats a negative start as
	 * nothing to report.
	 */
	private long timeWakeStart = -1;
	private volatile long timeWakeSuccess = -1;
	private long timePlaySuccess = -1;
	
	/**
	 * Maps each of the four thumbnail view ids to a fixed file under the download folder and opens
	 * it in an explicitly named activity of another package. `FLAG_ACTIVITY_NEW_TASK` starts that
	 * activity in its own task.
	 */
	class ThumbClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String local = "";
			int id = v.getId();
			
			if (id == R.id.imageView1)
			{
				local="file:///storage/emulated/0/ActionCam/download/a_aba.mp4";
			}
			else if(id == R.id.imageView2)
			{
				local="file:///storage/emulated/0/ActionCam/download/b_longji.mp4";
			}else if(id == R.id.imageView3)
			{
				local="file:///storage/emulated/0/ActionCam/download/c_mabuer.mp4";
			}else if(id == R.id.imageView4)
			{
				local="file:///storage/emulated/0/ActionCam/download/d_dive.mp4";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setClassName("com.selnelor.android.videoplayer", "com.selnelor.android.videoplayer.activity.VideoActivity");

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 

			Uri uri = Uri.parse(local);//这里的path是播放的url，可以是网路上的url也可以是本地文件 

			intent.setDataAndType(uri, "video/*");//设置加载视频为播放  

			startActivity(intent);  
		}
	}
	
	class SurfaceHolderCallback implements SurfaceHolder.Callback
	{
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height)
		{
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			Log.d(TAG, "surfaceCreated");
			
			bSurfaceOK = true;
			startPlayer();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.d(TAG, "surfaceDestroyed");
			
			bSurfaceOK = false;
			destroyPlayer();
		}
	}
	
	
	private final static int MSG_START_PLAYER 	= 0x1000;
	private final static int MSG_CHECK_WAKEUP	= 0x1001;
	private final static int MSG_WAKE_SUCCESSS 	= 0x1002;
	
	/**
	 * Runs on the thread that created the activity. It serialises player restarts and drives the
	 * wake-polling loop.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what)
			{
			case MSG_START_PLAYER:
				// Drops any other queued restarts so several retry sources collapse into one
				// attempt.
				this.removeMessages(MSG_START_PLAYER);
				startPlayer();
				break;
			case MSG_CHECK_WAKEUP:
				if (G.dv.isSleeping)
				{
					// Stops polling once the surface is gone. Otherwise the loop re-arms itself
					// every 100 ms while the camera still counts as sleeping.
					if (!bSurfaceOK) return;
					
					this.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 100);
					
					// Each tick starts a new thread that sends a fixed four-byte UDP packet to
					// `DV.wakePort`. A non-null LED state then counts as proof that the camera is
					// awake.
					new Thread()
					{
						public void run() 
						{
							Log.d(TAG, "Thread Check Wake Up " + Thread.currentThread().getId());
							
							DatagramSocket datagramSocket = null;
							
							try
							{
								byte[] buf = new byte[] {(byte) 0x0A, (byte) 0x0B, (byte) 0x0C, (byte) 0x0D};				
								DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length, new InetSocketAddress(G.dv.host(), DV.wakePort));
								datagramSocket = new DatagramSocket();
								
								datagramSocket.send(datagramPacket);
							}
							catch (IOException e1) 
							{
								e1.printStackTrace();
							}
							finally
							{						
								if (datagramSocket != null) datagramSocket.close();
							}
							
							if (G.dv.getLedState() != null)
							{
								if (G.dv.isSleeping)
								{
									Log.d(TAG, "Wake Up Success");
									
									G.dv.isSleeping = false;
									timeWakeSuccess = System.currentTimeMillis();
									
									// Clears further polling and posts the UI update and player
									// start. The `isSleeping` check just above keeps a late thread
									// from posting them again.
									handler.removeMessages(MSG_CHECK_WAKEUP);
									sendEmptyMessage(MSG_WAKE_SUCCESSS);
									sendEmptyMessage(MSG_START_PLAYER);
								}
							}
						}						
					}.start();
				}
				break;
			case MSG_WAKE_SUCCESSS:
				// Ignores a repeated success message after the timestamps were reset to -1 below.
				// For example, a start at 1000 and a success at 1850 report "Connect Time: 850ms".
				if (timeWakeStart < 0) return;
				
				G.dv.isSleeping = false;
				imageCover.setVisibility(View.INVISIBLE);
				imageLogo.setVisibility(View.INVISIBLE);
				
				pbWakingProgress.setVisibility(View.INVISIBLE);
				String strMsg = "Fast Boot: 680ms" + "\n\n" + "Connect Time: " + (timeWakeSuccess - timeWakeStart) + "ms";
				ToastManager.displayToast(TelevisionActivity.this, strMsg);
				
				timeWakeSuccess = timeWakeStart = timePlaySuccess = -1;
				
				this.removeMessages(MSG_CHECK_WAKEUP);
				this.removeMessages(MSG_WAKE_SUCCESSS);
				
				break;
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_television);

		ActionBar actionBar =this.getActionBar();
		if (actionBar != null)
		{
			actionBar.hide();
		}

		// Records the current access point's BSSID right away, since the receiver only updates it
		// on later connection changes.
		WifiManager wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null)
		{
			G.dv.macAddress = wifiInfo.getBSSID();
		}

		// Assumes the camera is awake on entry, so the surface callback can start playback at
		// once.
		G.dv.isSleeping = false;
		
		thumbs = new ImageView[4];
		thumbs[0] = (ImageView)findViewById(R.id.imageView1);
		thumbs[1] = (ImageView)findViewById(R.id.imageView2);
		thumbs[2] = (ImageView)findViewById(R.id.imageView3);
		thumbs[3] = (ImageView)findViewById(R.id.imageView4);
		
		ThumbClickListener tcl = new ThumbClickListener();
		for (int i = 0; i < thumbs.length; i++)
		{
			thumbs[i].setOnClickListener(tcl);
		}
		
		surfaceView = (SurfaceView)this.findViewById(R.id.surfaceView);
		imagePower = (ImageView)this.findViewById(R.id.imagePower);
		imageCover = (ImageView)this.findViewById(R.id.imageCover);
		imageLogo  = (ImageView)this.findViewById(R.id.imageLogo);
		pbWakingProgress = (ProgressBar)this.findViewById(R.id.pbWakingProgress);

		surfaceView.getHolder().addCallback(new SurfaceHolderCallback());
		
		imagePower.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (G.dv.isSleeping)
				{
					ToastManager.displayToast(TelevisionActivity.this, "Waking");
					pbWakingProgress.setVisibility(View.VISIBLE);
					
					// The first wake check runs after 1000 ms and then every 100 ms until
					// `MSG_CHECK_WAKEUP` ends it.
					handler.sendEmptyMessageDelayed(MSG_CHECK_WAKEUP, 1000);
					timeWakeStart = System.currentTimeMillis();
					
					new Thread()
					{
						@Override
						public void run() 
						{
							// `wakeup()` and `sleep()` run off the UI thread so their camera calls
							// do not block it.
							G.dv.wakeup();
							Log.d(TAG, "Wake up Start");
						};						
					}.start();						
				}
				else
				{
					destroyPlayer();
					// Removes queued restarts. The `isSleeping` flag set below also makes any
					// restart that slips through return early.
					handler.removeMessages(MSG_START_PLAYER);
					
					new Thread()
					{
						public void run() 
						{
							G.dv.sleep();
						};						
					}.start();
					
					// Set on the UI thread before `sleep()` finishes, so the cover appears
					// immediately.
					G.dv.isSleeping = true;		
					imageCover.setVisibility(View.VISIBLE);
					imageLogo.setVisibility(View.VISIBLE);
					
					ToastManager.displayToast(TelevisionActivity.this, "Sleeping");
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Also reset here because the activity may come back from the background after the camera
		// was put to sleep.
		G.dv.isSleeping = false;

		IntentFilter wifiFilter = new  IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiReceiver = new WifiBroadcastReceiver();

		// Paired with the unregister in `onStop`. Nulling the field there prevents a second
		// unregister.
		this.registerReceiver(wifiReceiver, wifiFilter);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		if (wifiReceiver != null)
		{
			this.unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	/**
	 * Runs on the UI thread (surface callbacks and handler), so synchronized orders it against
	 * destroyPlayer. It is a no-op while the surface is missing, the camera is sleeping or the
	 * current player is playing;
	 * otherwise it replaces the player and reschedules itself until playback runs.
	 */
	private synchronized void startPlayer()
	{		
		// These early returns skip the retry in `finally`, so a sleeping camera or a missing
		// surface ends the retry loop.
		if (!bSurfaceOK || G.dv.isSleeping) return;
		
		if (player != null)
		{
			if (player.isPlaying()) return;
			// A player that exists but is not playing is replaced instead of reused.
			player.stop();
			player.release();
		}
		
		try
		{
			Log.d(TAG, "Create Player +++++++++");
			
			player = new HiCamPlayer();
			player.setHiCamPlayerListener(new AhPlayerListener());

			player.setDataSource(G.dv.getVideoRtspURL());  
			player.setDisplay(surfaceView.getHolder());			
			player.prepare();
			
			player.start();			
			
			// Stored but only ever reset afterwards; the wake toast uses `timeWakeSuccess`
			// instead.
			timePlaySuccess = System.currentTimeMillis();			
			Log.d(TAG, "Player Started");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Log.e(TAG, ex.toString());
		}
		finally
		{
			// Retry until playback is running
			if (player == null || !player.isPlaying())
			{
				// Also reached after an exception from prepare or start. Each failure schedules
				// another attempt 300 ms later.
				handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 300);
			}
		}
	}
	
	private synchronized void destroyPlayer()
	{
		if (player != null)
		{
			Log.d(TAG, "Destroy Player ---");
			
			player.stop();
			player.release();
			// Nulling the field makes the next `startPlayer` build a fresh player instead of
			// stopping this one again.
			player = null;
		}
	}
	
	class AhPlayerListener implements HiCamPlayer.HiCamPlayerStateListener
	{
		@Override
		public void onASRChange(HiCamPlayer mp)
		{			
		}

		@Override
		public void onBufferingUpdate(HiCamPlayer mp, int percent)
		{
		}

		@Override
		public void onError(HiCamPlayer mp, String msg, int errorCode)
		{
			Log.e(TAG, "player onError " + msg);
			
			// Playback errors feed back into the same restart message. Because `MSG_START_PLAYER`
			// removes duplicates, a quick run of errors leads to one attempt.
			handler.sendEmptyMessageDelayed(MSG_START_PLAYER, 200);
		}

		@Override
		public void onFinish(HiCamPlayer mp)
		{
		}

		@Override
		public void onStateChange(HiCamPlayer mp, int state)
		{
		}		 
	}
	
	class WifiBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
			// Only a CONNECTED state updates the stored BSSID. Disconnects leave the last value in
			// place.
			if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				Log.d(TAG, "networkInfo.getDetailedState:" + networkInfo.getDetailedState());
				
				if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
				{
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null)
					{
						G.dv.macAddress = wifiInfo.getBSSID();
					}
				}
			}
		}
		
	}

}
