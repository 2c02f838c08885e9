/*
 * The engine is created in onCreate and released in onDestroy, so every delegating method needs
 * onCreate to have run. Each call runs on the caller's thread, with no locking here. Each onBind
 * returns a new MediaServiceBinder around this same instance.
 */
package cn.obtezo.mediaplayer.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import cn.obtezo.mediaplayer.api.IMediaServiceCallback;
import cn.obtezo.mediaplayer.engine.MusicPlayerEngine;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;

/**
 * 音乐播放服务：持有 MusicPlayerEngine，播放控制全部转给引擎。
 * 由 MusicPlayerServiceModule 启动并绑定，进程内通过 MediaServiceBinder 取得服务对象。
 */
public class MusicPlayerService extends Service implements IMediaServiceCallback {
	private static final String TAG = "MusicPlayerService";
	private MusicPlayerEngine mEngine;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		mEngine = new MusicPlayerEngine(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MediaServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is not read, so a sticky restart with a null intent needs no special case;
		// nothing here restores what was playing.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Released here even if release() was already called through the interface, so in that
		// case the engine's release runs twice.
		mEngine.release();
		super.onDestroy();
	}

	@Override
	public void setOnSeekCompleteListener(ObtezoMediaPlayer.OnSeekCompleteListener listener) {
		// Listeners go to the engine; the service keeps no copy of them.
		mEngine.setOnSeekCompleteListener(listener);
	}

	@Override
	public void setOnExceptionListener(ObtezoMediaPlayer.OnExceptionListener listener) {
		mEngine.setOnExceptionListener(listener);
	}

	@Override
	public void setOnErrorListener(ObtezoMediaPlayer.OnErrorListener listener) {
		mEngine.setOnErrorListener(listener);
	}

	@Override
	public void setOnCompletionListener(ObtezoMediaPlayer.OnCompletionListener listener) {
		mEngine.setOnCompletionListener(listener);
	}

	@Override
	public void setOnPreparedListener(ObtezoMediaPlayer.OnPreparedListener listener) {
		mEngine.setOnPreparedListener(listener);
	}

	@Override
	public void setOnBufferingUpdateListener(ObtezoMediaPlayer.OnBufferingUpdateListener listener) {
		mEngine.setOnBufferingUpdateListener(listener);
	}

	@Override
	public void seek(int whereto) {
		mEngine.seek(whereto);
	}

	@Override
	public void reset() {
		mEngine.reset();
	}

	@Override
	public void release() {
		// Frees through the engine but neither stops the service nor drops mEngine; later calls
		// reach the same engine object.
		mEngine.release();
	}

	@Override
	public void setVolume(float vol) {
		mEngine.setVolume(vol);
	}

	@Override
	public void play() {
		mEngine.play();
	}

	@Override
	public void pause() {
		mEngine.pause();
	}

	@Override
	public void stop() {
		mEngine.stop();
	}

	@Override
	public int getDuration() {
		return mEngine.getDuration();
	}

	@Override
	public int getPosition() {
		return mEngine.getPosition();
	}

	@Override
	public boolean isPlaying() {
		return mEngine.isPlaying();
	}

	@Override
	public boolean isInitialized() {
		return mEngine.isInitialized();
	}

	@Override
	public void initMediaPlayer() {
		mEngine.initMediaPlayer();
	}

	@Override
	public void openFile(String path) {
		// Both openFile overloads pass straight through; the engine alone decides how a path or
		// Uri is opened.
		mEngine.openFile(path);
	}

	@Override
	public void openFile(Uri uri) {
		mEngine.openFile(uri);
	}

	@Override
	public void closeExternalStorageFiles() {
		mEngine.closeExternalStorageFiles();
	}

	@Override
	public void resetMediaListener() {
		mEngine.resetMediaListener();
	}
}
