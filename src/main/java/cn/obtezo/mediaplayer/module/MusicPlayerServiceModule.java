/*
 * Acts as a single shared bridge between the rest of the player and the bound music service.
 * startMediaService starts and binds the service. The connection callback then keeps the service
 * in a weak reference, registers the broadcast receiver for control and storage actions, and asks
 * the player module to play the remembered file. Each interface call is forwarded to the service
 * only while that reference is set, and reads fall back to false or 0 otherwise. A disconnect
 * unregisters the receiver, gives up audio focus and clears the reference, so calls made before
 * connecting or after disconnecting are dropped.
 */
package cn.obtezo.mediaplayer.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.api.IMediaServiceCallback;
import cn.obtezo.mediaplayer.communication.CommunicationReceiver;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;
import cn.obtezo.mediaplayer.service.MediaServiceBinder;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.mediaplayer.util.SharedPreferencesHelper;
import cn.obtezo.mediaplayer.util.TrackUtils;

import java.lang.ref.WeakReference;

public class MusicPlayerServiceModule implements IMediaServiceCallback{
	private static final String TAG = "MusicPlayerServiceModule";
	
	private Context mContext;
	private static MusicPlayerServiceModule mServiceModule;
	/**
	 * Set in onServiceConnected and cleared on disconnect or stopMediaService; the forwarding
	 * methods test only this field, not mServiceConnected.
	 */
	private WeakReference<MusicPlayerService> mService;
	/**
	 * One receiver instance is registered under both filters, so the single unregisterReceiver
	 * call removes it for every action.
	 */
	private CommunicationReceiver mCommunicationReceiver = new CommunicationReceiver();
	
	/**
	 * Written by setEnterMedia, which also plays or pauses; play() sets it back to true before
	 * reading it.
	 */
	private boolean bEnterMedia = true;
    /**
     * True from onServiceConnected until onServiceDisconnected; isServiceConnected also requires
     * mService to be set.
     */
    private boolean mServiceConnected = false;
    
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"onServiceDisconnected");
            // The receiver is removed and focus abandoned together, so broadcasts or focus changes
            // after the service is gone no longer reach it.
            unregisterCommunicationReceiver(); 
            getPlayerModule().abandonAudioFocus();
            mServiceConnected = false;
            mService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //正常连接则返回一个 IBinder 对象，通过这个 IBinder 对象，客户端可以和服务端进行通信
            Log.d(TAG,"onServiceConnected");
            // The cast requires the binder to be the MediaServiceBinder returned by this app's
            // service.
            mService = new WeakReference<MusicPlayerService>(
            		((MediaServiceBinder)service).getService());
            mServiceConnected = true;
            // Receivers are registered only once the service exists, so control broadcasts
            // arriving afterwards have a service to forward to; playMemoryFile then resumes the
            // remembered track.
            registerCommunicationReceiver();
            getPlayerModule().playMemoryFile();
        }
    };
	
	public MusicPlayerServiceModule() {
		// Takes the application-wide context and passes it to TrackUtils and
		// SharedPreferencesHelper, so those helpers are ready as soon as the singleton exists.
		mContext = MediaApplication.getInstance().getContext();
        attachUtilsContext(mContext);
	}
  
	/**
	 * Lazily creates the instance; synchronized so two threads calling first at the same time
	 * cannot build two modules with separate connections.
	 */
	public synchronized static MusicPlayerServiceModule getInstance() 
    {
        if(mServiceModule == null)
        {
            mServiceModule = new MusicPlayerServiceModule();
        }
        return mServiceModule;
    }
	
	/**
	 * Registers two filters on the same receiver: app control actions (literal strings and
	 * CommunicationReceiver constants) and storage mount, eject, scan and removal events.
	 */
	public void registerCommunicationReceiver() {
		Log.d(TAG,"registerCommunicationReceiver");
		// 注册服务广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.obtezo.action.MEDIA_CONTROL");
		filter.addAction("cn.obtezo.action.MEDIA_NEXT");
		filter.addAction("cn.obtezo.action.MEDIA_PLAY_PAUSE");
		filter.addAction(CommunicationReceiver.ACTION_MEDIA_PLAY);
		filter.addAction(CommunicationReceiver.ACTION_MEDIA_PAUSE);
		filter.addAction("cn.obtezo.action.MEDIA_PREV");
		filter.addAction("cn.obtezo.action.MEDIA_PLAYER_ERROR");
		filter.addAction("cn.obtezo.action.MEDIA_TRACK_ENDED");
		filter.addAction("cn.obtezo.action.reset");
		filter.addAction("cn.obtezo.power");
		filter.addAction("cn.obtezo.system.resume");
		filter.addAction("cn.obtezo.action.MEDIA_EXIT_PROCESS");
		filter.addAction(CommunicationReceiver.ACTION_MEDIA_FOCUSED);
		filter.addAction(CommunicationReceiver.ACTION_ACCON);
		filter.addAction(CommunicationReceiver.ACTION_ACCOFF);
		registerExportedReceiver(filter);

		// SD卡挂载广播
		IntentFilter deviceFilter = new IntentFilter();
		deviceFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		deviceFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		deviceFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		deviceFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		deviceFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		deviceFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		deviceFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media mount and removal intents carry a file: URI for the volume, so without this scheme
		// the filter would match none of them.
		deviceFilter.addDataScheme("file");
		registerExportedReceiver(deviceFilter);
	}

	/**
	 * The actions come from the main process and the head unit, so the receiver is exported;
	 * an app targeting Android 14 must say so or registerReceiver throws.
	 */
	private void registerExportedReceiver(IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mCommunicationReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(mCommunicationReceiver, filter);
		}
	}
	
	public void unregisterCommunicationReceiver() {
        Log.d(TAG,"unregisterCommunicationReceiver");
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must follow registerCommunicationReceiver.
		mContext.unregisterReceiver(mCommunicationReceiver);
	}
	
	public WeakReference<MusicPlayerService> getService() {
		return mService;
	}
	
	public boolean isServiceConnected()
     {
        // Requiring mService as well makes this false after stopMediaService, even though the flag
        // itself is still true.
        return (mServiceConnected && mService != null);
     }
	
	/**
	 * Uses the caller's context for both calls, while stopMediaService uses the stored application
	 * context.
	 */
	public void startMediaService(Context mContext) {
		// Bind flags of 0 do not create the service, so the preceding startService is what brings
		// it up; the started service keeps running after unbind until stopService.
		mContext.startService(new Intent(mContext, MusicPlayerService.class));
        mContext.bindService((new Intent()).setClass(mContext,
                MusicPlayerService.class), mServiceConnection, 0);
        Log.d(TAG,"bindMediaService");
	}
	
	/**
	 * Unbinding does not trigger onServiceDisconnected, so mServiceConnected and the receivers
	 * keep their current state after this call; the service is dropped, so later calls do nothing.
	 */
	public void stopMediaService() {
		mContext.unbindService(mServiceConnection);
		mService = null;
		mContext.stopService(new Intent(mContext, MusicPlayerService.class));
	}
	
	private void attachUtilsContext(Context mContext) {
		TrackUtils.attachContext(mContext);
		SharedPreferencesHelper.attachContext(mContext);
	}
	
	private MusicPlayerModule getPlayerModule() {
		return MusicPlayerModule.getInstance();
	}
	
	@Override
	public void openFile(String path) {
		// Each forwarding method checks only the reference, not isServiceConnected, and returns a
		// neutral default such as false or 0 when it is unset.
		if(mService != null)
            mService.get().openFile(path);
		Log.d(TAG, "openFile mService.get() = " +  (mService != null ? mService.get() : null));
	}
	
	@Override
	public void openFile(Uri uri) {
		if(mService != null)
            mService.get().openFile(uri);
		Log.d(TAG, "openFile   uri = " +  uri);
	}
	
	
	@Override
	public boolean isPlaying() {
		if(mService != null)
           return mService.get().isPlaying();
		return false;
	}

	@Override
	public boolean isInitialized() {
		if(mService != null)
           return mService.get().isInitialized();
		return false;
	}

	@Override
	public void play() {
		// initEnterMedia runs first, so getEnterMedia reads true here and an earlier
		// setEnterMedia(false) is undone by any play() call.
		initEnterMedia();
		if(mService != null && getEnterMedia())
            mService.get().play();
	}

	@Override
	public void pause() {
		if(mService != null)
            mService.get().pause();
	}

	@Override
	public void reset() {
		if(mService != null)
            mService.get().reset();
	}

	@Override
	public void stop() {
		if(mService != null)
            mService.get().stop();
	}

	@Override
	public void release() {
		if(mService != null)
            mService.get().release();
	}

	@Override
	public void seek(int whereto) {
		if(mService != null)
            mService.get().seek(whereto);
	}

	@Override
	public int getDuration() {
		if(mService != null)
            return mService.get().getDuration();
		// 0 is returned both for no service and for a real zero, so callers cannot tell the two
		// apart.
		return 0;
	}

	@Override
	public int getPosition() {
		if(mService != null)
            return mService.get().getPosition();
		return 0;
	}

	@Override
	public void setVolume(float vol) {
		if(mService != null)
            mService.get().setVolume(vol);
	}
	
	@Override
	public void closeExternalStorageFiles() {
		if(mService != null)
            mService.get().closeExternalStorageFiles();
	}
	
	@Override
	public void initMediaPlayer() {
		if(mService != null)
            mService.get().initMediaPlayer();
	}
	
	@Override
	public void resetMediaListener() {
		if(mService != null)
            mService.get().resetMediaListener();
	}
	
	@Override
	public void setOnPreparedListener(ObtezoMediaPlayer.OnPreparedListener mOnPreparedListener) {
		if(mService != null)
            mService.get().setOnPreparedListener(mOnPreparedListener);
	}

	@Override
	public void setOnCompletionListener(ObtezoMediaPlayer.OnCompletionListener mOnCompletionListener) {
		if(mService != null)
            mService.get().setOnCompletionListener(mOnCompletionListener);
	}

	@Override
	public void setOnErrorListener(ObtezoMediaPlayer.OnErrorListener mOnErrorListener) {
		if(mService != null)
            mService.get().setOnErrorListener(mOnErrorListener);
	}

	@Override
	public void setOnBufferingUpdateListener(ObtezoMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener) {
		if(mService != null)
            mService.get().setOnBufferingUpdateListener(mOnBufferingUpdateListener);
	}

	@Override
	public void setOnSeekCompleteListener(ObtezoMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener) {
		if(mService != null)
            mService.get().setOnSeekCompleteListener(mOnSeekCompleteListener);
	}
	
	@Override
	public void setOnExceptionListener(ObtezoMediaPlayer.OnExceptionListener mOnExceptionListener) {
		if(mService != null)
            mService.get().setOnExceptionListener(mOnExceptionListener);
	}

	public void initEnterMedia() {
		this.bEnterMedia = true;
	}
	
	public boolean getEnterMedia() {
		return this.bEnterMedia;
	}
	
	/**
	 * Stores the flag and applies it at once: true calls play(), which sets the flag to true
	 * again, and false calls pause().
	 */
	public void setEnterMedia(boolean bEnter) {
		this.bEnterMedia = bEnter;
		if(bEnter) {
			play();
		} else {
			pause();
		}
	}
}
