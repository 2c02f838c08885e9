/*
 * Contract for the playback engine beneath the controller. It registers listeners for
 * ObtezoMediaPlayer events and opens a source by path or by Uri. It also controls play, pause,
 * stop, seeking and volume, reports duration, position and state, and manages the engine's
 * lifecycle through initMediaPlayer, reset and release.
 */
package cn.obtezo.mediaplayer.api;

import android.net.Uri;

import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;

public interface IMediaServiceCallback {

	public void setOnSeekCompleteListener(ObtezoMediaPlayer.OnSeekCompleteListener listener);
	
	public void setOnExceptionListener(ObtezoMediaPlayer.OnExceptionListener listener);
	
	public void setOnErrorListener(ObtezoMediaPlayer.OnErrorListener listener);
	
	public void setOnCompletionListener(ObtezoMediaPlayer.OnCompletionListener listener);
	
	public void setOnPreparedListener(ObtezoMediaPlayer.OnPreparedListener listener);
	
	public void setOnBufferingUpdateListener(ObtezoMediaPlayer.OnBufferingUpdateListener listener);

	public void seek(int whereto);
	
	public void reset();
	
	public void release();
	
	public void setVolume(float vol);
	
	public void play();
	
	public void pause();
	
	public void stop();
	
	public int getDuration();
	
	public int getPosition();
	
	public boolean isPlaying();
	
	public boolean isInitialized();

	public void initMediaPlayer();

	public void openFile(String path);

	public void openFile(Uri uri);

	public void closeExternalStorageFiles();

	public void resetMediaListener();
}
