/*
 * Adapts HiCamPlayer to HiDVPlayerInterface for network files. The constructor builds the player,
 * attaches the surface and registers this object for its state and seek-buffering callbacks.
 * Control methods forward to the player and turn caught exceptions into a false return. Callbacks
 * are translated into HiDVPlayerListener events for the one registered listener. Volume goes
 * through the system AudioManager, not the player.
 */
package com.selnelor.dv.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selnelor.camplayer.HiCamPlayer;

import java.io.IOException;

/**
 * 
 * 网络文件播放
 */
public class HiDVRemoteFilePlayer implements HiCamPlayer.HiCamPlayerStateListener, HiCamPlayer.onSeekBufferingStateListener, HiDVPlayerInterface
{
	private String TAG = HiDVRemoteFilePlayer.class.getSimpleName();
	private HiCamPlayer player;
	/**
	 * Holds a single listener; registering again replaces the previous one.
	 */
	private HiDVPlayerListener mPlayerListeners;
	private AudioManager audioManager ;
	
	public HiDVRemoteFilePlayer( Context context, SurfaceHolder holder )
	{
		// Obtained before the player is built, so setVolume still works if player creation fails.
		audioManager = ( AudioManager ) context.getSystemService( Context.AUDIO_SERVICE );

		
		try
		{
			// If the constructor or setDisplay throws, the constructor returns early. A failed
			// constructor leaves player null, so every player-backed method returns 0 or false. A
			// failed setDisplay leaves a player with no callbacks attached.
			player = new HiCamPlayer();
			player.setDisplay( holder );
		} catch ( IllegalStateException e )
		{
			e.printStackTrace();
			return;
		}
		player.setHiCamPlayerListener( this );
		player.setOnSeekBufferingStateListener( this );
	}
	
	@Override
	public int getCurrentPosition()
	{
		// With no player, position, duration and video size all read as 0.
		if( player == null )
			return 0;
		return player.getCurrentPosition();
	}

	@Override
	public int getDuration()
	{
		if( player == null )
			return 0;
		return player.getDuration();
	}

	@Override
	public HiDVPlayerStatus getStatus()
	{
		return null;
	}

	@Override
	public HiDVPlayerType getType()
	{
		return HiDVPlayerType.REMOTE_FILE_PLAYER;
	}

	@Override
	public int getVideoHeight()
	{
		if( player == null )
			return 0;
		return player.getVideoHeight();
	}

	@Override
	public int getVideoWidth()
	{
		if( player == null )
			return 0;
		return player.getVideoWidth();
	}

	@Override
	public boolean isPlaying()
	{
		if( player == null )
			return false;
		return player.isPlaying();
	}

	@Override
	public void onASRChange( HiCamPlayer camPlayer )
	{
		
	}

	@Override
	public void onBufferingUpdate( HiCamPlayer camPlayer, int percent )
	{
		
	}

	@Override
	public void onError( HiCamPlayer player, String desc, int errorCode )
	{
		if( mPlayerListeners != null )
		{
			Log.i( TAG, "onError=" + desc );
			// Only the description is forwarded; errorCode is not passed on.
			mPlayerListeners.onError( desc );
		}
	}

	@Override
	public void onFinish( HiCamPlayer player )
	{
		if( mPlayerListeners != null )
		{
			// Reaching the end of the media is reported as STOPED.
			mPlayerListeners.onTransportStateChange( HiDVPlayerStatus.STOPED );
		}	
	}

	@Override
	public void onSeekBufferingEnd( HiCamPlayer player )
	{
		if( mPlayerListeners != null )
		{
			// Start and end phases have no progress value, so -1 is sent in place of a percent.
			mPlayerListeners.onSeekBufferringState( HiDVPlayerSeekStatus.SEEK_END, -1 );
		}
	}

	@Override
	public void onSeekBufferingLoadingPercent( HiCamPlayer player, int percent )
	{
		if( mPlayerListeners != null )
		{
			Log.i( TAG, "bufferingpercent=" + percent );
			mPlayerListeners.onSeekBufferringState( HiDVPlayerSeekStatus.SEEK_MID, percent );
		}
	}

	@Override
	public void onSeekBufferingStart( HiCamPlayer player )
	{
		if( mPlayerListeners != null )
		{
			mPlayerListeners.onSeekBufferringState( HiDVPlayerSeekStatus.SEEK_START, -1 );
		}
	}

	@Override
	public void onStateChange( HiCamPlayer player, int state )
	{
		//2: 已准备, 3: 播放中, 4: 已暂停
		switch( state )
		{
		case 2:
			if( mPlayerListeners != null )
			{
				mPlayerListeners.onTransportStateChange( HiDVPlayerStatus.PREPARED );
			}
			break;
			
		case 3:
			if( mPlayerListeners != null )
			{
				mPlayerListeners.onTransportStateChange( HiDVPlayerStatus.PLAYING );
			}
			break;
			
		case 4:
			if( mPlayerListeners != null )
			{
				mPlayerListeners.onTransportStateChange( HiDVPlayerStatus.PAUSED );
			}
			break;
			
		// Codes other than 2, 3 and 4 raise no event. Stopping is reported only through onFinish.
		default:
			break;
			
		}
	}

	@Override
	public boolean pause()
	{
		if( player == null )
			return false;
		try
		{
			// Any exception from the player is logged and reported as false, not rethrown.
			player.pause();
			return true;
		} catch( Exception e )
		{
			e.printStackTrace();
			Log.e( TAG, "reason=" + e.getMessage() );
		}
		return false;
	}

	@Override
	public boolean play()
	{
		if( player == null )
			return false;
		try
		{
			player.start();
			return true;
		} catch( Exception e )
		{
			e.printStackTrace();
			Log.e( TAG, "reason=" + e.getMessage() );
		}
		return false;
	}

	@Override
	public boolean prepare()
	{
		if( player == null )
			return false;
		try
		{
			player.prepare();
			return true;
		} catch ( IllegalStateException e )
		{
			e.printStackTrace();
			Log.e( TAG, "reason=" + e.getMessage() );
		} catch ( IOException e )
		{
			e.printStackTrace();
			Log.e( TAG, "reason=" + e.getMessage() );
		}
		return false;
	}

	@Override
	public void registerListener( HiDVPlayerListener listener )
	{
		// Locks on this object so that a replacement and a conditional clear in unRegisterListener
		// cannot interleave.
		synchronized ( this )
		{
			mPlayerListeners = listener;
		}

	}

	@Override
	public void release()
	{
		if( player == null )
			return;
		try
		{
			player.release();
		} catch ( Exception e )
		{
			e.printStackTrace();
			Log.e( TAG, "reason=" + e.getMessage() );
		}
	}

	@Override
	public boolean seek( int msec )
	{
		if( player == null )
			return false;
		// The call is not inside a try block, so any exception from seekTo reaches the caller.
		// True means the request was sent, not that the seek finished.
		player.seekTo( msec );
		return true;
	}

	@Override
	public boolean setDataSource( String src, HiDVMediaType type )
	{
		if( player == null )
			return false;
		// Only VIDEO is handed to the player; PICTURE returns false without touching it.
		if( type == HiDVMediaType.VIDEO )
		{
			try
			{
				player.setDataSource( src );
				return true;
			} catch ( IllegalArgumentException e )
			{
				e.printStackTrace();
				Log.e( TAG, "reason=" + e.getMessage() );
			} catch ( IllegalStateException e )
			{
				e.printStackTrace();
				Log.e( TAG, "reason=" + e.getMessage() );
			} catch ( IOException e )
			{
				e.printStackTrace();
				Log.e( TAG, "reason=" + e.getMessage() );
			}
			return false;
		}
		
		return false;
	}

	@Override
	public boolean setVolume( int volume )
	{
		if( audioManager == null )
			return false;
		
		// Sets an absolute index on the music stream, whose valid range depends on the device.
		// Flags of 0 show no volume UI and play no sound. No onUpdateVolume event is raised here.
		audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, 0 );
	
		return true;
	}

	@Override
	public boolean stop()
	{
		if( player == null )
			return false;
		try
		{
			player.stop();
			return true;
		} catch( Exception e )
		{
			e.printStackTrace();
			Log.e( TAG, "reason=" + e.getMessage() );
		}
		return false;
	}

	@Override
	public void unRegisterListener( HiDVPlayerListener listener )
	{
		synchronized ( this )
		{
			// The listener must be non-null, or equals throws. It is cleared only when it matches
			// the held listener, so unregistering an old listener cannot drop a newer one.
			if( listener.equals( mPlayerListeners ) )
			{
				mPlayerListeners = null;
			}
		}
	}

}
