/*
 * Defines the contract for a media player: a caller sets a source with its media type, prepares
 * it, then drives play, pause, stop and seek while polling position, duration, video size and
 * playing state. A single listener registered here receives buffering, progress, error, media,
 * transport-state, volume and seek-buffering events. The nested enums name the media kinds, player
 * kinds, transport states and seek phases that these calls and callbacks exchange.
 */
package com.selnelor.dv.player;

public interface HiDVPlayerInterface
{
	//设置数据源，并指定媒体类型
	public abstract boolean setDataSource( String src, HiDVMediaType type );
	
	//获取播放类型
	public abstract HiDVPlayerType getType();

	//获取播放状态
	public abstract HiDVPlayerStatus getStatus();

	//播放控制 开始/暂停/停止/跳转
	public abstract boolean play();
	public abstract boolean pause();
	public abstract boolean stop();
	public abstract boolean seek( int msec );
	
	public abstract boolean prepare();
	
	public abstract boolean isPlaying();
	public abstract int getDuration();
	public abstract int getCurrentPosition();
	public abstract void release();
	
	public abstract int getVideoHeight();
	public abstract int getVideoWidth();
	
	
	//设置音量
	public abstract boolean setVolume(int volume);
	
	
	/**
	 * 
	 * 注册、注销监听播放状态的监听器
	 */
	public abstract void registerListener(HiDVPlayerListener listener);
	public abstract void unRegisterListener(HiDVPlayerListener listener);
	
	/**
	 * Events an implementation pushes to its registered listener; in the remote implementation
	 * only the SEEK_MID phase carries a real percent, and the start and end phases pass -1.
	 */
	public static interface HiDVPlayerListener
	{
		//正在缓冲
		public abstract void onBufferring( int percent );
		//更新播放进度
		public abstract void onUpdateProgress( int current, int totaltime );
		//发生错误
		public abstract void onError( String description );
		//媒体内容发生变化
		public abstract void onMediaChanged( String url );
		//播放状态发生变化
		public abstract void onTransportStateChange( HiDVPlayerStatus status );
		//音量发生变化
		public abstract void onUpdateVolume( int volume );
		//进入 拖动缓冲 的相关状态变化
		public abstract void onSeekBufferringState( HiDVPlayerSeekStatus status, int percent );
	}
	
	//媒体类型
	public static enum HiDVMediaType
	{
		PICTURE,
		VIDEO
	}
	
	//播放器类型
	public static enum HiDVPlayerType
	{
		LOCAL_FILE_PLAYER, //本地文件播放
		REMOTE_FILE_PLAYER,	//网络文件播放
		DMR_PLAYER	//DMR播放
	}
	
	//播放状态
	public static enum HiDVPlayerStatus
	{
		PREPARED,
		PLAYING,
		PAUSED,
		STOPED,
		RELEASE,
		ERROR
	}
	
	//拖动播放时候状态变化
	public static enum HiDVPlayerSeekStatus
	{
		SEEK_START,	//跳转开始
		SEEK_MID,//拖动缓冲，发送百分比
		SEEK_END;	//跳转结束
	}

}
