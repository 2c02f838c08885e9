/*
 * A singleton controller for music playback. View clicks, system input events, audio-focus changes
 * and media-player callbacks are all turned into messages on one "Music Player Worker" handler
 * thread, so playback state changes run one at a time. Track changes, pause and file opening first
 * run a fade-down loop that re-posts the same message until the volume reaches 0, and only then
 * act. Play starts a fade back up. The current track is picked from the base class playlist. Its
 * position and list tab ("type@@@param") are stored through TrackUtils and
 * SharedPreferencesHelper, so the list and track can be rebuilt and resumed after a scan or device
 * mount. Cover art is decoded on a second worker and handed to the handler registered through
 * HandlerBitmap.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.mediaplayer.Ctag;
import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.api.IViewEventsCallback;
import cn.obtezo.mediaplayer.api.InputEnvent;
import cn.obtezo.mediaplayer.api.PlayerModule;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.lrc.LyricModule;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.mediaplayer.util.Constants;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.util.Helper;
import cn.obtezo.mediaplayer.util.PlayList;
import cn.obtezo.mediaplayer.util.SharedPreferencesHelper;
import cn.obtezo.mediaplayer.util.StringUtils;
import cn.obtezo.mediaplayer.util.TrackUtils;
import cn.obtezo.mediaplayer.util.Worker;
import cn.obtezo.myview.SkinResource;
import cn.obtezo.viewmodule.ViewModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives UI events through IViewEventsCallback and system or player events through
 * OnInputViewEvent. The instance from getInstance is the one all callbacks post into.
 */
public class MusicPlayerModule extends PlayerModule implements IViewEventsCallback {
	
	public static final String TAG = "MusicPlayerModule";
	private final static int ALBUMBITMAP =11;
	/**
	 * Written on the album worker thread by setAlbumViewBitmap and read by getAlbumViewBitmap; set
	 * to null when decoding throws.
	 */
	public Bitmap AlbumBitmap;
	/**
	 * Created lazily by the synchronized getInstance.
	 */
	private static MusicPlayerModule mPlayerModule;
	public final static String  DEFAULT_LIST_TAB = "TRACK_ALL_LIST@@@null";
	/**
	 * Set when the user pauses with the play button or when a track ends in serial mode.
	 * AUDIOFOCUS_GAIN resumes playback only while it is false. play, requestMediaFocus and
	 * deviceUnMounted clear it.
	 */
	public static boolean mManualPause = false;
	
	/** Flag Constants **/
	
	private static final int POSITION_DEVIATION = 3;		//设置播放位置误差
	
	/**
	 * Player volume, from 0 to 1. The PREV, NEXT, PAUSE and OPENFILE handlers act only once it
	 * equals 0, so volumeFadeDown must clamp it to exactly 0f.
	 */
	private float mCurrentVolume = 1.0f;
	/**
	 * Bounds used only by the focus-driven VOLUME_FADING loops, so ducking never goes below 0.3.
	 * The fade-down before a track change goes to 0.
	 */
	public static float MAX_VOLUME = 1.0f;
	public static float MIN_VOLUME = 0.3f;
	//MUSIC 状态标志
	private boolean mIsBackwardForward = false;
	private boolean mIsTrackCompletion = false;
	/**
	 * Set true when rebuildCurPlayList finds the stored list empty, or loses the current track
	 * while a scan runs. prepareList then loads all tracks, and scanFinished moves to the next
	 * one.
	 */
	private boolean mTracksExisted = false;
	private final int TRACK_NOT_FOUND = -1;
	/**
	 * Set by playMemoryTrack so that the next play() seeks to the stored position once. handleSeek
	 * clears it.
	 */
	private boolean mHandleSeek = false;
	/**
	 * Set when a track has finished. The next play() reopens the file through processOpenFile
	 * instead of resuming the stopped player.
	 */
	private boolean trackended = false;
    private String curListTab = "";
    /**
     * Set on AUDIOFOCUS_LOSS so that pause() hides the notification instead of showing it paused;
     * play clears it.
     */
    private boolean mAudioFocusLoss =false;
	
	/**
	 * False while scanFinished runs. OnInputViewEvent drops new scan-finished events during that
	 * time, and rebuildCurPlayList uses it to defer a missing current track to the scan.
	 */
	private boolean mIsScanUpdateFinished = true;
	/**
	 * Set by the seek-key input events and consumed once by processNotify, which then asks the UI
	 * to show its on-screen overlay.
	 */
	private boolean mNotifyOSD = false;
	/**
	 * While true, storeCurrentSeekBarPosition writes nothing, so the position saved at power-off
	 * or reset is kept.
	 */
	public boolean mSystemOff=false;
	private Track curTrack;
	/**
	 * UI handler registered through HandlerBitmap. It gets message 22 after play, 33 on pause and
	 * ALBUMBITMAP with the decoded cover. It is null until registered, so every send checks it.
	 */
	private Handler mHandler;
	private Context mContext;
	private AudioManager mAudioManager;
	/** Player Message Command **/
	private static final int PLAYER_SEEK_TO_POSITION = 513;
	/**
	 * Message ids handled by mPlayerHandler. OnInputViewEvent also accepts PLAYER_TRACK_EDNED and
	 * PLAYER_SCAN_FINISHED as tags.
	 */
	private static final int PLAYER_FADEUP = 514;
	private static final int PLAYER_PLAY = 515;
	private static final int PLAYER_OPENFILE = 516;
	public static final int PLAYER_SCAN_FINISHED = 517;
	private static final int PLAYER_MEMORY_TRACK_PLAY = 518;
	private static final int PLAYER_DEVICE_MOUNTED = 519;
	private static final int PLAYER_DEVICE_UNMOUNTED = 520;
	private static final int PLAYER_TRACK_EDNED = 521;
	private static final int PLAYER_GET_ALBUM_BITMAP =522;
	private static final int PLAYER_AUDIO_FOCUSCHANGE =523;
	private final static int PLAYER_PAUSE = 524;
	private final static int PLAYER_NEXT = 525;
	private static final int PLAYER_PREV = 526;
	private static final int PLAYER_BACKWARD_FORWARD = 527;
	private static final int PLAYER_ACC_OFF = 528;
	private static final int PLAYER_HANDLE_PLAYER_ERROR = 529;
	private static final int PLAYER_MEDIA_FOCUSE_CHANGED = 530;
	
	/**
	 * Focus-driven ducking steps, handled by handleVolumeFadingUp and handleVolumeFadingDn.
	 */
	private static final int VOLUME_FADING_UP = 544;
	private static final int VOLUME_FADING_DN = 545;
	/**
	 * A separate thread, so decoding cover art does not hold up the player queue.
	 */
	private Worker mAlbumWorker = new Worker("Album Worker");
	/**albumBiamap worker handler**/
	private Handler mAlbumHandler = new Handler(mAlbumWorker.getLooper()) {
		// Only cover-art requests are handled; the path comes from the Bundle built in
		// setAlbumBitmap.
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case PLAYER_GET_ALBUM_BITMAP:
				setAlbumViewBitmap(data.getString("album_path", ""));
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Every playback state change, and the one-second progress loop, runs on this thread in order.
	 */
	private Worker mPlayerWorker = new Worker("Music Player Worker");
	
	/**Media Player Worker Handler**/
	private Handler mPlayerHandler = new Handler(mPlayerWorker.getLooper()) {

		// Runs the queued commands one by one on the player worker thread.
		@Override
		public void handleMessage(Message msg) {
			printPlayerHandlerTag(msg.what);
			Bundle data = msg.getData();
			switch (msg.what) {
			case PLAYER_SEEK_TO_POSITION:
				
				int progress = data.getInt("data");
				seek(progress);
				// The progress loop is restarted only while playing, so a seek while paused does
				// not start ticking. The remove-then-post keeps a single loop.
				if (isPlaying()) {
					mPlayerHandler.removeCallbacks(mSeekBarRunnable);
					mPlayerHandler.post(mSeekBarRunnable);
				}
				break;
			case PLAYER_PREV:
				if(getService()!=null){
					
					// Until the volume is 0, volumeFadeDown re-posts PLAYER_PREV every 100 ms and
					// lowers the volume. From 1.0 it goes 0.7, 0.4, then by 0.06 steps down to
					// about 0.04. The next step drops below 0, clamps to 0 and re-sends at once,
					// and this branch then calls prev(). That is roughly 0.8 s of fading.
					if(mCurrentVolume==0){
						prev();
					}else{
						volumeFadeDown(PLAYER_PREV);
						 
					}
				}
				
				break;
			case PLAYER_NEXT:
				
				if(getService()!=null){
				
					if(mCurrentVolume==0){
						next();
					}else{
						volumeFadeDown(PLAYER_NEXT);
					}
				}
				
				break;
			case PLAYER_PAUSE:		
				if(getService()!=null){
					
					if(mCurrentVolume==0){
						pause();
					}else{
						volumeFadeDown(PLAYER_PAUSE);
					}
				
				}
				break;
			case PLAYER_PLAY:
					play();
				break;
			case PLAYER_FADEUP:
				
				if(getService()!=null){
					// Raises the volume by 0.05 every 100 ms until it reaches 1.0, then clamps it.
					// From 0 this takes about 20 steps, or 2 s.
					mCurrentVolume+=0.05f;
					if(mCurrentVolume<1.0f){
						mPlayerHandler.sendEmptyMessageDelayed(PLAYER_FADEUP, 100);
					}else{
						mCurrentVolume=1.0f;
					}
					

				getServiceModule().setVolume(mCurrentVolume);
				}
				
				break;
			case PLAYER_OPENFILE:
				
			
				if(getService()!=null){
				
					if(mCurrentVolume==0){
						openFile(curTrack);
					}else{
						// Cancels a running fade-up so it cannot push the volume back up while
						// this fade-down leads into openFile.
						mPlayerHandler.removeMessages(PLAYER_FADEUP);
						volumeFadeDown(PLAYER_OPENFILE);
					}
					
				} 
				
				break;
			case PLAYER_TRACK_EDNED:
				
				onTrackEnded();
				break;
			case PLAYER_DEVICE_UNMOUNTED:
				String unPath = data.getString("devicePath", "");
				deviceUnMounted(unPath);
				break;
			case PLAYER_DEVICE_MOUNTED:
				String path = data.getString("devicePath", "");
				deviceMounted(path);
				break;
			case PLAYER_MEMORY_TRACK_PLAY:
				playMemoryTrack();
				break;
			case PLAYER_SCAN_FINISHED:
				scanFinished();
				break;
			case PLAYER_BACKWARD_FORWARD:
		
				// The repeat count is -1 on key release, which ends the scrub in backwardForward.
				int repeatCount = data.getInt("data");
				int type = data.getInt("type");
				backwardForward(repeatCount, type);
				break;
			case PLAYER_AUDIO_FOCUSCHANGE:
				onAudioFocusChanged(data);
				break;
			case VOLUME_FADING_UP:
				handleVolumeFadingUp();
				break;
			case VOLUME_FADING_DN:
				handleVolumeFadingDn();
				break;
			// Pauses immediately, without the fade.
			case PLAYER_ACC_OFF:
				Log.d(TAG, "ACC OFF pause");
				pause();
				break;
			case PLAYER_HANDLE_PLAYER_ERROR:
				int what = data.getInt("player_error_what");
				int extra = data.getInt("player_error_extra");
				handlePlayerError(what,extra);
				break;
			case PLAYER_MEDIA_FOCUSE_CHANGED:
				Log.i("controlledByFocus","controlledByFocus===播放");
				controlledByFocus();
				break;
			default:
				break;

			}
		}

	};
	

	/**
	 * Restarted on every prev or next press. Two seconds after the last press, any PLAYER_PREV and
	 * PLAYER_NEXT messages still queued are removed.
	 */
	CountDownTimer mPrevTimer = new CountDownTimer(2000, 2000) {

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {
			Log.d(TAG, "mPrevTimer onFinish");
			mPlayerHandler.removeMessages(PLAYER_PREV);
			mPlayerHandler.removeMessages(PLAYER_NEXT);
		}
	};


	

	/**
	 * Every second, pushes the current position to the view and to the system, then re-posts
	 * itself. Callers stop it on pause, drag or track change, and always remove it before posting
	 * so only one loop runs.
	 */
	private Runnable mSeekBarRunnable = new Runnable() {

		@Override
		public void run() {
			
			updateSeekBarProgress(getPosition());
			notifyPositionToFlyUI(getPosition());
			mPlayerHandler.postDelayed(mSeekBarRunnable,
					1000);
		}
	};
	
	/** Audio Focus Listener **/
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		
		// Forwards focus changes to the worker thread, where onAudioFocusChanged handles them in
		// order with the other commands.
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG,"focusChange:" +focusChange);
			Bundle data = new Bundle();
			data.putInt("focusChange", focusChange);
			mPlayerHandler.sendMessage(createMessage(PLAYER_AUDIO_FOCUSCHANGE,
					data));
		}
	};
	
	ObtezoMediaPlayer.OnPreparedListener mFlyPreparedListener = new ObtezoMediaPlayer.OnPreparedListener() {
		
		// Starting playback is queued on the worker, where play() checks media focus and file
		// existence again.
		@Override
		public void onPrepared(ObtezoMediaPlayer mp) {
			Log.d(TAG, "onPrepared");
			mPlayerHandler.sendEmptyMessage(PLAYER_PLAY);
		}
	};
	ObtezoMediaPlayer.OnErrorListener mFlyOnErrorListener = new ObtezoMediaPlayer.OnErrorListener() {
		
		// Recovery runs on the worker, while the toast is shown directly from this callback.
		@Override
		public boolean onError(ObtezoMediaPlayer mp, int what, int extra) {
			Log.d(TAG,"onError what =  " +what+"; extra = "+extra);
			Bundle data = new Bundle();
			data.putInt("player_error_what", what);
			data.putInt("player_error_extra", extra);
			mPlayerHandler.sendMessage(createMessage(PLAYER_HANDLE_PLAYER_ERROR, data));
			showPlayerErrorToast(what,extra);
			return true;
		}
	};
	ObtezoMediaPlayer.OnCompletionListener mFlyOnCompletionListener = new ObtezoMediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(ObtezoMediaPlayer mp) {
			
				// During a key-repeat scrub, the end is only recorded; backwardForward raises the
				// track end on key release.
				Log.d(TAG,"onCompletionListener mIsBackwardForward = " +mIsBackwardForward);
				if(!mIsBackwardForward){
					OnInputViewEvent(PLAYER_TRACK_EDNED, null);
				}else{
					mIsTrackCompletion = true;
				}
			
		}
	};
	ObtezoMediaPlayer.OnBufferingUpdateListener mFlyOnBufferingUpdateListener = new ObtezoMediaPlayer.OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(ObtezoMediaPlayer mp, int percent) {
			Log.d(TAG, "onBufferingUpdate percent = " + percent);
		}
	};
	ObtezoMediaPlayer.OnSeekCompleteListener mFlyOnSeekCompleteListener = new ObtezoMediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(ObtezoMediaPlayer mp) {
			Log.d(TAG, "onSeekComplete currentPosition = " + getPosition());
			
		}
	};
	/**
	 * Reuses the error path with extra set to -1.
	 */
	ObtezoMediaPlayer.OnExceptionListener mFlyOnExceptionListener = new ObtezoMediaPlayer.OnExceptionListener() {
		
		@Override
		public void onException(ObtezoMediaPlayer mp, int what) {
			Log.d(TAG, "mFlyOnExceptionListener what = " + what);
			Bundle data = new Bundle();
			data.putInt("player_error_what", what);
			data.putInt("player_error_extra", -1);
			mPlayerHandler.sendMessage(createMessage(PLAYER_HANDLE_PLAYER_ERROR, data));
			showPlayerErrorToast(what,-1);
		}
	};
	
    /**
     * Called only through getInstance with "music". It takes the context from MediaApplication for
     * the AudioManager and for broadcasts.
     */
    public MusicPlayerModule(String packageName) {
        super(packageName);
        mContext = MediaApplication.getInstance().getContext();
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        
        printCurrentThreadInfo();
    }
    
    public static synchronized MusicPlayerModule getInstance() {
        if (mPlayerModule == null) {
            mPlayerModule = new MusicPlayerModule("music");
        }
        return mPlayerModule;
    }

    /** View Event callback **/
	@Override
	public void onViewEvent(int tag, Bundle data) {
		// A null Bundle or missing "event" gives -1, which matches no case and is ignored.
		int event =-1;
		if (data!=null) {
			event = data.getInt("event",-1);
		}
		Log.d(TAG, "onViewEvent --> tag = "+ Integer.toHexString(tag)+"; event = "+event);
		switch (event) {
		case ViewModel.EVENT_ONCLICK: // click
			
			onViewClick(tag, data);
			break;
		case ViewModel.EVENT_ONLONGCLICK: // long click
			onViewLongClick(tag, data);
			break;
		case ViewModel.EVENT_ONDRAG: // drag
			onViewDrag(tag, data);
			break;

		default:
			break;
		}

	}

	@Override
	public void onViewClick(int tag, Bundle data) {
		if (data == null) {
			data = new Bundle();
		}
		// Only the low 16 bits select the control. For example, tag 0x00010102 masks to 0x0102 =
		// 258 and runs prev.
		int id =tag&0xffff;
		
		switch (id) {
		case 258: // prev
			onPrevBtnClick();
			break;
		case 257: // next
			onNextBtnClick();
			break;
		case 265: // play / pause
			onPlayBtnClick();
			break;
		case 270: // fast forward
			fastForward(data);
			break;
		case 271: // rewind
			rewindDown(data);
			break;
		case 272: // audio
			onAudioBtnClick();
			break;
		case 1026: // back
			onBackBtnClick();
			break;
		case 269: // seek bar
			processSeek(data);
			break;
		case 266: // repeat
            changeRepeatMode();
            break;
		case 264: // shuffle
            changeShuffleMode();
            break;
		default:
			break;
		}
	}

	@Override
	public void onViewLongClick(int tag, Bundle data) {
		// Long clicks are ignored for every tag.
		switch (tag) {

		default:
			break;
		}
	}

	@Override
	public void onViewDrag(int tag, Bundle data) {
		// Stops the progress loop while the seek bar is dragged, so the ticks do not move the
		// thumb. The following click runs processSeek, which restarts the loop if playing.
		switch (tag&0xffff) {
		case 269: // seek bar
			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			Log.d(TAG, "onViewDrag");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Entry point for system and player events. Most cases only queue a message on the worker,
	 * replacing an identical pending one.
	 */
	public void OnInputViewEvent(int tag, Bundle data){
		Log.d(TAG,"OnInputViewEvent --> tag =  " + Integer.toHexString(tag));
		if (data == null) {
			data = new Bundle();
		}
		switch (tag) {
		case InputEnvent.ACC_OFF:
		{
			// Waits 50 ms, and replaces a pending ACC-off pause so repeated signals pause once.
			mPlayerHandler.removeMessages(PLAYER_ACC_OFF);
			mPlayerHandler.sendEmptyMessageDelayed(PLAYER_ACC_OFF, 50);
			mSystemOff = true;
	break;
		}
		case InputEnvent.ACC_ON:
		{	
			// controlledByFocus then resumes playback if media holds focus.
			mPlayerHandler.sendEmptyMessage(PLAYER_MEDIA_FOCUSE_CHANGED);
			mSystemOff = false;
			break;
		}
		case InputEnvent.MEDIA_FOCUSED:
		{
        	// Stores whether media owns focus, then lets controlledByFocus play or pause to match.
        	boolean  enterMedia = data.getBoolean("media_focused",false);
        	getServiceModule().setEnterMedia(enterMedia);
        mPlayerHandler.removeMessages(PLAYER_MEDIA_FOCUSE_CHANGED);
    	mPlayerHandler.sendEmptyMessage(PLAYER_MEDIA_FOCUSE_CHANGED);
        break;
    }
		case InputEnvent.CONTROL_SEEK_NEXT:

        	// Marks that this track change came from a seek key, so processNotify shows the
        	// overlay once.
        	mNotifyOSD = true;
			onNextBtnClick();
			break;
		case InputEnvent.CONTROL_SEEK_PREV:

        	mNotifyOSD = true;
			onPrevBtnClick();
			break;
		case InputEnvent.SYSTEM_RESET:
			// The position must be stored before mSystemOff is set, because
			// storeCurrentSeekBarPosition writes nothing once the flag is true.
			storeCurrentSeekBarPosition();
			mSystemOff = true;
			break;
		case InputEnvent.SYSTEM_RESUME:
				mSystemOff = false;
			break;
		case InputEnvent.SYSTEM_POWER:
			if (data != null) {
				String key = data.getString("KEYBOOTSTATE");
				Log.d(TAG, "ACTION_SYSTEM_POWER key= " + key);
				if ("KEY_SCREEN_OFF".equals(key)) {
					storeCurrentSeekBarPosition();
					mSystemOff = true;
				} else if ("KEY_SCREEN_ON".equals(key)) {
					mSystemOff = false;
				}
			} else {
				Log.d(TAG, "ACTION_SYSTEM_POWER bundle is NULL!!!");
			}
			break;
		case InputEnvent.MEDIA_DEVICE_REMOVED:
			// Cancels any pending mount or unmount so only the latest device event runs. Removal
			// is handled after 500 ms and mount after 1500 ms.
			mPlayerHandler.removeMessages(PLAYER_DEVICE_MOUNTED);
			mPlayerHandler.removeMessages(PLAYER_DEVICE_UNMOUNTED);
			mPlayerHandler.sendMessageDelayed(createMessage(PLAYER_DEVICE_UNMOUNTED, data), 500);
			break;
		case InputEnvent.MEDIA_DEVICE_MOUNTED:
			mPlayerHandler.removeMessages(PLAYER_DEVICE_MOUNTED);
			mPlayerHandler.removeMessages(PLAYER_DEVICE_UNMOUNTED);
			mPlayerHandler.sendMessageDelayed(createMessage(PLAYER_DEVICE_MOUNTED, data),1500);
			break;
		case InputEnvent.CONTROL_NOTI_PLAY_PAUSE:
			onPlayBtnClick();
			break;
		case InputEnvent.CONTROL_NOTI_NEXT:
			onNextBtnClick();
			break;
		case InputEnvent.CONTROL_NOTI_PREV:
			onPrevBtnClick();
			break;
		case PLAYER_TRACK_EDNED:
			mPlayerHandler.removeMessages(PLAYER_TRACK_EDNED);
			mPlayerHandler.sendMessage(createMessage(PLAYER_TRACK_EDNED, data));
			break;
		case PLAYER_SCAN_FINISHED:
            // Dropped while scanFinished is still running.
            if (mIsScanUpdateFinished) {
				mPlayerHandler.removeMessages(PLAYER_SCAN_FINISHED);
				mPlayerHandler.sendMessage(createMessage(PLAYER_SCAN_FINISHED, data));
			}
			
			break;
		default:
			break;
		}

	}
	
	@Override
	public void play() {
		Log.d(TAG, "play");
		// Refreshes the enter-media flag before checking it.
		getServiceModule().initEnterMedia();
		if (getServiceModule().getEnterMedia()) {
			
			if (getService() != null && curTrack!=null) {
				if (isCurTrackExist()) {
				
					mPlayerHandler.removeMessages(PLAYER_PAUSE);
				
					// After a finished track the file is reopened, with a 1 s delay. onPrepared
					// then calls play() again with trackended cleared, which takes the branch
					// below.
					if(trackended){
						processOpenFile();
						trackended = false;
						Log.d(TAG, "play()-->trackended");
					}else{
						
						getServiceModule().play();
						// For memory playback this seeks to the stored position before the UI and
						// notifications are updated.
						handleSeek();
						// mHandler exists only once the player screen has been opened
						if (mHandler != null) mHandler.sendEmptyMessage(22);
						// Fades up from the current volume, which is 0 after a fade-down.
						mPlayerHandler.sendEmptyMessage(PLAYER_FADEUP);
						mManualPause = false;
						mAudioFocusLoss= false;
						cancleMemoryPlay();
						storeCurrentSeekBarPosition();
						updatePlayButtonState(isPlaying());
						TrackUtils.notifyStatusToFlyUI("play");
						saveMemoryTrackInfo(curTrack);
						showMusicNotification(isPlaying());
						notifyAppWidget(curTrack, true);
						mPlayerHandler.removeCallbacks(mSeekBarRunnable);
						mPlayerHandler.post(mSeekBarRunnable);
						// The focus request result is passed on through
						// TrackUtils.notifyAudioFocusState.
						int ret = 0;
						ret = mAudioManager.requestAudioFocus(mAudioFocusListener,
								AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN);
						TrackUtils.notifyAudioFocusState(ret);
						Log.d(TAG, "play()--> mAudioManager.requestAudioFocus");
					}
				}else{
					setUnavailableMediaInfo(SkinResource
							.getSkinStringByName("track_missing"));
				}	
			}
		}
	}

	@Override
	public void pause() {
		if (getService()!= null) {
			Log.d(TAG, "pause");
			// Pauses without a fade; callers that want the fade go through processPause.
			if (mHandler != null) mHandler.sendEmptyMessage(33);
			getServiceModule().pause();
			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			updatePlayButtonState(isPlaying());
			TrackUtils.notifyStatusToFlyUI("stop");
			storeCurrentSeekBarPosition();
			// After a permanent focus loss the notification is hidden instead of shown as paused.
			if(mAudioFocusLoss){
				hideMusicNotification();
			}else{
				showMusicNotification(isPlaying());
			}
			
			notifyAppWidget(curTrack, true);
			
		}
	}
	/**
	 * The button shows paused at once, while the real pause runs only after the fade-down reaches
	 * 0.
	 */
	private void processPause(){
	
		updatePlayButtonState(false);
		mPlayerHandler.removeMessages(PLAYER_FADEUP);
		mPlayerHandler.sendEmptyMessage(PLAYER_PAUSE);
		
	}

	@Override
	public void release() {
		if (getService() != null) {
			getServiceModule().release();
			Log.d(TAG, "release");
		}

	}

	@Override
	public void stop() {
		if (getService()!= null) {
			getServiceModule().stop();
			Log.d(TAG, "stop");
		}

	}

	@Override
	public void prev() {
		Log.d(TAG, "prev()");
		// Loads the all-tracks list first if the stored list was found empty.
		prepareList();
		if (!playlistExisted()) {
			if(curTrack!=null){
				setUnavailableMediaInfo(SkinResource.getSkinStringByName("noplaylist"));
			}
		}
		if (playlistExisted()) {
			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			// The running track is stopped before the selection moves, so its listeners and state
			// do not carry over.
			stopCurrentTrack();
			getPlayList().selectPrev();
			curTrack = (Track) getPlayList().getSelectedItem();
			
			if (curTrack != null && isCurTrackExist()) {
				updateSeekBarProgress(0);
				Log.d(TAG, "Select PREV Track :" + curTrack.getTrackName());
				processNotify();
				// Opening waits 1 s and replaces any pending open, so fast repeated presses open
				// only the last selected track.
				processOpenFile();
			}else{
				curTrackInExistence();
			}
		}
	}

	@Override
	public void next() {
		Log.d(TAG, "next()");
		prepareList();
		if (!playlistExisted()) {
			if(curTrack!=null){
				setUnavailableMediaInfo(SkinResource.getSkinStringByName("noplaylist"));
			}
			
		}
		if (playlistExisted()) {
			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			
			stopCurrentTrack();
			
			getPlayList().selectNext();
			curTrack = (Track) getPlayList().getSelectedItem();
			if (curTrack != null  && isCurTrackExist()) {
				updateSeekBarProgress(0);
				Log.d(TAG, "Select NEXT Track :" + curTrack.getTrackName());
				processNotify();
				processOpenFile();
			}else{
				curTrackInExistence();
			}
		}
	}
	/**
	 * Restarts the 2 s timer, cancels a running fade-up, and queues the faded track change.
	 */
	private void processNext(){
		Log.d(TAG, "processNext");
		mPrevTimer.cancel();
		mPrevTimer.start();
		mPlayerHandler.removeMessages(PLAYER_FADEUP);
		mPlayerHandler.sendEmptyMessage(PLAYER_NEXT);
	}
	private void onNextBtnClick(){
		// Asks for media focus before changing track, so play() after the open is not blocked.
		requestMediaFocus();
		
		processNext();
	}
	
	
	private void processPrev(){
		Log.d(TAG, "processPrev");
		mPrevTimer.cancel();
		mPrevTimer.start();
		mPlayerHandler.removeMessages(PLAYER_FADEUP);
		mPlayerHandler.sendEmptyMessage(PLAYER_PREV);
	}

	
	private void onPrevBtnClick(){
		requestMediaFocus();
		
		processPrev();
	}
	
	/**
	 * A pending open is replaced, so only the newest selection is opened, one second after the
	 * last request.
	 */
	private void processOpenFile(){
    	mPlayerHandler.removeMessages(PLAYER_OPENFILE);
		mPlayerHandler.sendEmptyMessageDelayed(PLAYER_OPENFILE, 1000);
	}
	/**
	 * The overlay is shown only when mNotifyOSD was set by a seek key; then the flag is cleared.
	 */
	private void processNotify(){
		if (mNotifyOSD) {
			
			notifyFlyUIToUpdateOSD();
			mNotifyOSD = false;
		}
		setMediaInfo(curTrack);
		notifyTrackInfoToSystem();
		showMusicNotification(isPlaying());
		
		notifyAppWidget(curTrack, false);
	}
	
	@Override
	public void playMemoryFile() {
		mPlayerHandler.removeMessages(PLAYER_MEMORY_TRACK_PLAY);
		mPlayerHandler.sendEmptyMessage(PLAYER_MEMORY_TRACK_PLAY);
	}
	
	/**
	 * Rebuilds the stored list. If it is empty, memory play stays enabled for a later mount.
	 * Otherwise it selects the stored track and sets mHandleSeek, then opens the file. onPrepared
	 * then calls play(), and handleSeek restores the stored position.
	 */
	private void playMemoryTrack() {
		Log.d(TAG, "playMemoryMusic --> execMemoryPlay = " + execMemoryPlay());
		if (execMemoryPlay()) {
			if (TrackUtils.memoryTrackExisted()) {
				Log.d(TAG, "Exec Track Memory Play!!!");
				if(generateMemoryTrackList()){
					setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
					enableMemoryPlay();
				}else{
					// Clears the fallback flag because the stored list loaded with tracks.
					mTracksExisted = false;
					if(memoryTrackInList()){
						int index = getMemoryTrackIndexInList();
						getPlayList().select(index);
						mHandleSeek = true;
						Log.d(TAG, "Memory Track Index In List : " + index
								+ "; getPlayList().size() = " + getPlayList().size());
						curTrack = (Track) getPlayList().getSelectedItem();

						if (isCurTrackExist()) {
							Log.d(TAG, "curTrack is  exist");
							openFile(curTrack);
						} else {
							enableMemoryPlay();
							mHandleSeek = false;
							Log.d(TAG, "enableMemoryPlay");
						}
					}else{
						setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
						Log.d(TAG, "Memory Track Not Found In List");
					}
				}
			}
		}
	}

	/**
	 * All four checks must pass: track set, service present, path not empty, and file on disk.
	 * Otherwise the track is marked missing.
	 */
	private void openFile(Track track) {
		if (track != null
				&& getService() !=  null
				&& !StringUtils.isEmpty(
						track.getFilePath())
				&& isFileExist(track.getFilePath())) {
			// The player is initialised and its listeners set before openFile, so onPrepared,
			// onCompletion and onError reach this module. Cover art is decoded on its own worker.
			initMediaPlayer();
			setMediaPlayerListener();
			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			updateSeekBarProgress(0);
			setMediaInfo(track);
			getServiceModule().openFile(track.getFilePath());
			setAlbumBitmap(track);
			notifyTrackInfoToSystem();
		} else {
			curTrackInExistence();
			Log.d(TAG,"openFile Failed!!! getService() = "+getService()+"; track = "+track);
			Log.d(TAG,"openFile Failed!!! !FileUtils.getInstance().fileExisted(track) = "+!FileUtils.getInstance().fileExisted(track));
		}
	}
	
	private void curTrackInExistence(){
		mPlayerHandler.removeCallbacks(mSeekBarRunnable);
		stopCurrentTrack();
		hideMusicNotification();
		updatePlayButtonState(false);
		TrackUtils.notifyStatusToFlyUI("stop");
		setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
	}
	
	/**
	 * Works only on an initialised player. It clears the listeners before stop and reset.
	 */
	private void stopCurrentTrack(){
		if (isInitialized()) {
			getServiceModule().resetMediaListener();
			getServiceModule().stop();
			getServiceModule().reset();
			
			Log.d(TAG, "stopCurrentTrack()");
		}
	}
	
	private void updatePlayButtonState(boolean isPlaying){
		getViewModule().setBoolState(Ctag.PLAYER_BOOL_PLAYING,
				isPlaying);
	}

	/**
	 * The list tab is persisted only when it is the all-tracks tab or when the track path starts
	 * with the tab's param. For example, a tab with param "/x/music" and a track at
	 * "/x/music/a.mp3" is stored.
	 */
	private void saveMemoryTrackInfo(Track track) {
		TrackUtils.saveCurTrack(track);
		if(!StringUtils.isEmpty(curListTab)){
			String[] params = curListTab.split("@@@");
			if (curListTab.equals(DEFAULT_LIST_TAB)
					|| track.getFilePath().startsWith(
							params[1])) {
				SharedPreferencesHelper.storeMemoryListTab("music", curListTab);
			}
		}
		
		Log.d(TAG, "saveMemoryTrackInfo-->curListTab = " + curListTab);
	}

	private void initMediaPlayer() {
		getServiceModule().initMediaPlayer();
	}

	/**
	 * Registers each player callback of this module on the service player.
	 */
	private void setMediaPlayerListener() {
		Log.d(TAG, "setMediaPlayerListener()");
		getServiceModule().setOnPreparedListener(mFlyPreparedListener);
		getServiceModule().setOnCompletionListener(mFlyOnCompletionListener);
		getServiceModule().setOnErrorListener(mFlyOnErrorListener);
		getServiceModule().setOnBufferingUpdateListener(mFlyOnBufferingUpdateListener);
		getServiceModule().setOnSeekCompleteListener(mFlyOnSeekCompleteListener);
		getServiceModule().setOnExceptionListener(mFlyOnExceptionListener);
	}

	@Override
	public void seek(int msec) {
		if (getService() != null
				&& isCurTrackExist()) {
			Log.d(TAG, "Music Seek To : " + msec);
			
			getServiceModule().seek(msec);
			getViewModule().setIntText(Ctag.PLAYER_INT_CURRENT_TIME, msec);

		}

	}
	
	/**
	 * Only the latest seek is kept, so a burst of seek-bar events does one seek.
	 */
	private void processSeek(Bundle data){
		mPlayerHandler.removeMessages(PLAYER_SEEK_TO_POSITION);
		mPlayerHandler.sendMessage(createMessage(PLAYER_SEEK_TO_POSITION, data));
	}

	@Override
	public boolean isPlaying() {
		return getServiceModule().isPlaying();
	}

	@Override
	public boolean isInitialized() {
		return getServiceModule().isInitialized();
	}

	@Override
	public int getPosition() {
		return handleErrorPosition(getServiceModule().getPosition());
	}

	@Override
	public void notifyFlyUIToUpdateOSD() {
		// The index is 1-based for display; a selection at position 4 shows as 5.
		int index = getPlayList().getCurItemPosition()+1;
		int totals = getPlayList().size();
		Log.d(TAG, "notifyFlyUIToUpdateOSD --> index = "+index +"; totals = "+totals +"; curTrack = "+curTrack);
		TrackUtils.notifyFlyUIToUpdateOSD(totals, index, curTrack);
	}

	@Override
	public void notifyTrackInfoToSystem() {
		// Any exception from the playlist or notify call is ignored.
		try {
			int index = getPlayList().getCurItemPosition() + 1;
			int totals = getPlayList().size();
			TrackUtils.notifyTrackInfoToFlyUI(totals, index, curTrack);
		} catch (Exception e) {
		}
	}

	@Override
	public void notifyPositionToFlyUI(long position) {
		TrackUtils.notifyPositionToFlyUI(position, curTrack);
	}
	
	public void notifyAppWidget(Track track, boolean isUpdatePlayButton) {
	}
	
	public void resetAppWidget() {
		Track track = new Track();
		track.setTrackName(SkinResource.getSkinStringByName("track_missing"));
		notifyAppWidget(track, true);
	}

	public void notifyTrackChangedToList() {
	}

	@Override
	public void deleteSelectedTrack(int trackId) {
	}
	
	@Override
	public void handlePlayerError(int what, int extra) {
		Log.d(TAG, "handlePlayerError what = "+what);
		switch (what) {
		case ObtezoMediaPlayer.MEDIA_ERROR_SERVER_DIED:
		case ObtezoMediaPlayer.MEDIA_ERROR_UNKNOWN:
		case ObtezoMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
		case ObtezoMediaPlayer.MEDIA_ERROR_IO:
		case ObtezoMediaPlayer.MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION:
		case ObtezoMediaPlayer.MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT:
			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			updatePlayButtonState(false);
			release();
			processNext();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Codes without a message, such as MEDIA_ERROR_SERVER_DIED, show no toast.
	 */
	private void showPlayerErrorToast(int what,int extra){
		String text = "";
		switch (what) {
		case ObtezoMediaPlayer.MEDIA_ERROR_UNKNOWN:
			text=SkinResource.getSkinStringByName("media_error_unknown");
			break;
		case ObtezoMediaPlayer.MEDIA_ERROR_IO:
		case ObtezoMediaPlayer.MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION:
		case ObtezoMediaPlayer.MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT:
			text=SkinResource.getSkinStringByName("media_error_init");
			break;
		case ObtezoMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			text=SkinResource.getSkinStringByName("media_error_unsuppported");
			break;
		default:
			break;
		}
		if(!StringUtils.isEmpty(text)) getViewModule().showToast(mContext,text,  Toast.LENGTH_SHORT);
	}

	@Override
	public void fastForward(Bundle data) {
		data.putInt("type", 1);
		mPlayerHandler.sendMessage(createMessage(PLAYER_BACKWARD_FORWARD, data));
	}

	@Override
	public void rewindDown(Bundle data) {
		data.putInt("type", 0);
		mPlayerHandler.sendMessage(createMessage(PLAYER_BACKWARD_FORWARD, data));
	}

	/**
	 * The jump grows with key-hold time. offset = repcnt × REPEAT_INTERVAL. Below 5000 it is
	 * multiplied by 5, for example 2000 gives 10000 ms. From 5000 up it is 25000 + (offset − 5000)
	 * × 10, for example 6000 gives 35000 ms. Both formulas give 25000 at 5000.
	 */
	private void backwardForward(int repcnt, int type) {
		mIsBackwardForward = true;
		// Acts only for a non-zero repeat count on a playing track or one that completed during
		// the scrub.
		if (getService() != null 
				&& repcnt != 0
				&& (mIsTrackCompletion || isPlaying())
				&& curTrack!=null) {
			Log.d(TAG, "backwardForward--> repeatCount = " + repcnt
					+ "; type = " + type);
			int progress = 0;
			int offset = (int) (repcnt * Constants.REPEAT_INTERVAL);
			switch (type) {
			case 0: // rewind
				if (offset < 5000) {
					offset *= 5;
				} else {
					offset = 25000 + (offset - 5000) * 10;
				}

				progress = getPosition() - offset;
				// Rewind stops at the start.
				if (progress < 0) {
					progress = 0;
				}
				break;

			case 1: // forward
				if (offset < 5000) {
					offset *= 5;
				} else {
					offset = 25000 + (offset - 5000) * 10;
				}

				progress = getPosition() + offset;
				// The duration is in seconds, so forward stops at duration × 1000 ms.
				if (progress > curTrack.getDuration() * 1000) {
					progress = curTrack.getDuration() * 1000;
				}
				break;

			default:
				return;
			}

			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			// Seeking only on repeat events while playing; when the track already completed, the
			// position is left as is and the end is handled on key release below.
			if (repcnt > 0 && isPlaying()) {
				seek(progress);
				updateSeekBarProgress(getPosition());
			}
			// -1 marks the end of the key repeat
			if (repcnt == -1) {
				// A completion that arrived during the scrub is turned into the track-end event
				// now.
				if (mIsTrackCompletion) {
					mIsTrackCompletion = false;
					OnInputViewEvent(
							PLAYER_TRACK_EDNED, null);
				} else {
					mPlayerHandler.post(mSeekBarRunnable);
				}
				mIsBackwardForward = false;
			}
			
		} else {
			// Clears the flag when nothing was done, so later completions end tracks normally.
			mIsBackwardForward = false;
		}
		
	}
	
	private void closeExternalStorageFiles() {
		if (getService() != null) {
			getServiceModule().closeExternalStorageFiles();
		}
	}
	
	@Override
	public void deviceMounted(String path) {
		Log.d(TAG, "deviceMounted()--> devicePath = " + path);
		playMemoryTrack();
	}

	@Override
	public void deviceUnMounted(String path) {
		Log.d(TAG, "deviceUnMounted()--> devicePath = " + path);
		rebuildCurPlayList();
		
		if (!isCurTrackExist()) {
			Log.d(TAG, "Exec deviceUnMounted");
			mPlayerHandler.removeCallbacks(mSeekBarRunnable);
			mManualPause = false;
			enableMemoryPlay();
			hideMusicNotification();
			updatePlayButtonState(false);
			storeCurrentSeekBarPosition();
			setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
			 closeExternalStorageFiles();
		}
	}
	
	private void storeCurrentSeekBarPosition() {

			
			// Writes nothing while the system is off, so the position saved at shutdown is kept.
			if(!mSystemOff) {
		    int position = getPosition();
			TrackUtils.storeCurrentSeekBarPosition(position);
			Log.d(TAG, "storeCurrentSeekBarPosition()-->position = " + position);
			}
		}

	private int restoreLastSeekBarPosition() {
		return TrackUtils.restoreLastSeekBarPosition();
	}

	/**
	 * Runs once per memory play. A restored position of 0 or an invalid one is not sought.
	 */
	private void handleSeek() {
		if (mHandleSeek) {
			int position = handleErrorPosition(restoreLastSeekBarPosition());
			Log.d(TAG, "###need to seek to position: "+position);
			if(position>0) {seek(position);}
			mHandleSeek = false;
		}

	}

	public void showMusicNotification(boolean isPlaying) {
		TrackUtils.notifyStatus(curTrack, true, isPlaying);
	}

	public void hideMusicNotification() {
		TrackUtils.notifyStatus(curTrack, false, isPlaying());
	}

	/**
	 * mIsScanUpdateFinished is false for the whole run. Without a remembered track, the list is
	 * rebuilt and playback moves on. A remembered track is resumed when memory play is enabled and
	 * its file exists; otherwise the list is rebuilt and playback moves on. If memory play is
	 * disabled, only the list is rebuilt.
	 */
	public void scanFinished() {
		
		Log.d(TAG, "scanFinished()");
		mIsScanUpdateFinished = false;
		if(!TrackUtils.memoryTrackExisted()){
			Log.d(TAG, "scanFinished() TrackUtils.memoryTrackExisted()");
			rebuildCurPlayList();
			next();
		}else if(execMemoryPlay()){
			if(isFileExist(TrackUtils.getMemoryTrackPath())){
				playMemoryTrack();
			}else{
				rebuildCurPlayList();
				next();
			}
		}else{
			rebuildCurPlayList();
		}
		// A rebuild that found nothing to keep triggers next(), which falls back to all tracks
		// through prepareList.
		if(mTracksExisted){
			next();
		}
		mIsScanUpdateFinished = true;
	}
	
	/**
	 * Flag represents whether the scan is finished
	 * 
	 * @return true: scan finished, false: scan not finished.
	 */
	public boolean getScanUpdateFinished() {
		return mIsScanUpdateFinished;
	}

	public Track getCurTrack() {
		return curTrack;
	}

	public enum TrackListType{
		ARTIST_LIST,
		ALBUM_LIST,
		FLODER_LIST,
		TRACK_ALL_LIST
	}

	@Override
	public void openPlayList(ArrayList<FileInfo> list, int position) {
		openPlayList(list);
		cancleMemoryPlay();
		getPlayList().select(position);
		curTrack = (Track) getPlayList().getSelectedItem();
		Log.d(TAG, "openPlayList --> curTrack = "+curTrack);
		if (curTrack != null) {
			mPlayerHandler.removeMessages(PLAYER_OPENFILE);
			mPlayerHandler.sendEmptyMessage(PLAYER_OPENFILE);
			
			
		}
		
	}
	
	public void storeCurListTab(String listType,String param){
		// For example, ("TRACK_ALL_LIST", null) gives "TRACK_ALL_LIST@@@null", which equals
		// DEFAULT_LIST_TAB.
		curListTab = listType+"@@@"+param;
		Log.d(TAG, "storeCurListTab --> listTab = "+curListTab);
	}

	private void openPlayList(ArrayList<FileInfo> list) {
		getPlayList().openPlayList(list, FileUtils.FileType.AUDIO);
	}
	
	
	
	
	/**
	 * Returns true when the playlist is empty after loading, meaning there is nothing to play.
	 */
	private boolean generateMemoryTrackList() {
		ArrayList<FileInfo> list = getTrackList();
		if(list==null||list.size()<=0){
			getPlayList().clearCurPlayList();
		}else{
			openPlayList(list);
		}
		return getPlayList().isEmpty();
	}
	/**
	 * Get track list from database according to the listTab
	 * 
	 * @return Track list
	 */
	private ArrayList<FileInfo> getTrackList() {
        // Returns an empty list when no tab is stored; otherwise the tab's two parts query the
        // data module.
        ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		String listTab = SharedPreferencesHelper
				.restoreMemoryListTab("music");
		if (!StringUtils.isEmpty(listTab)) {
			String [] params = listTab.split("@@@");
			Log.d(TAG, "getMemoryList params[0] = "+ params [0]+";params[1] = " + params[1]);
			fileList = getDataModule().getFileList(params[0],params[1]);
			
		}else {
			 Log.d(TAG, "getMemoryList paramString = null");
		}
		return fileList;
	}
    /**
     * Rebuild current playlist from the stored list tab.
     */
    @Override
    protected synchronized void rebuildCurPlayList() {
        Log.d(TAG,"@@rebuildList");
        // Loads the stored list, or clears it and flags the all-tracks fallback when empty. It
        // then keeps the current track selected if still present. If not, it reloads the list and,
        // during a scan, flags the fallback.
        mTracksExisted = false;
		ArrayList<FileInfo> list = getTrackList();
		if (list != null && !list.isEmpty()) {
			openPlayList(list);
		} else {
			getPlayList().clearCurPlayList();
			mTracksExisted = true;
			Log.d(TAG,"need to prepareRebuildTrackList ");
		}
        if (curTrack != null) {
        	int index = getTrackIndexInList(curTrack.getFilePath());
        	if(index!=TRACK_NOT_FOUND){
        		getPlayList().select(index);
        		getPlayList().disableReload();
        	}else{
        		if(!mIsScanUpdateFinished){
        			mTracksExisted  = true;
        		}
        		getPlayList().reloadPlayList();
        	}
            notifyTrackInfoToSystem();
        } else if (!getPlayList().isEmpty()){
        	getPlayList().reloadPlayList();
        }
    }
    private void prepareList(){
    	// Only after an empty rebuild: loads all tracks and makes them the stored list, so later
    	// rebuilds use them.
    	if(mTracksExisted){
    		openPlayList(getDataModule().getFileList(TrackListType.TRACK_ALL_LIST.toString(), null));
    		SharedPreferencesHelper.storeMemoryListTab("music", DEFAULT_LIST_TAB);
    		mTracksExisted = false;
    		getPlayList().reloadPlayList();
    		Log.d(TAG,"prepareRebuildTrackList");
    	}
    }
    
	private boolean memoryTrackInList() {
		return getMemoryTrackIndexInList() != TRACK_NOT_FOUND;
	}
	
	private int getMemoryTrackIndexInList(){
		return getTrackIndexInList(TrackUtils.getMemoryTrackPath());
	}
	
	/**
	 * Gives TRACK_NOT_FOUND when there is no list; otherwise it returns the playlist's own lookup
	 * result.
	 */
	private int getTrackIndexInList(String filePath){
		int index =0;
		if(getPlayList().getList()==null){
			index= TRACK_NOT_FOUND;
		} else {
			Log.d(TAG,"getTrackIndexInList --> trackPath = "+ filePath);
			index = getPlayList().getItemIndexOfPlayList(filePath);
		}
		return index;
	}
	@Override
	protected void notifyChanged() {
		
		
	}

	@Override
	protected void saveRepeatMode(PlayList.RepeatMode repeatMode,
			PlayList.ShuffleMode shuffleMode) {
		TrackUtils.saveRepeatAndShuffleMode(repeatMode, shuffleMode);
	}
	private boolean isCurTrackExist(){
		return FileUtils.getInstance().fileExisted(curTrack);
	}
	private boolean isFileExist(String filePath) {
		return FileUtils.getInstance().fileExisted(filePath);
	}
	private void setMediaInfo(Track track){
		Log.d(TAG, "setMediaInfo --> track.getAlbumName()  = "+track.getAlbumName());
		Log.d(TAG, "setMediaInfo --> track.getArtistName()  = "+track.getArtistName());
		Log.d(TAG, "setMediaInfo --> track.track.getDuration()  = "+track.getDuration());
		
		// Only tracks with a duration update the view; the duration is in seconds and is shown as
		// ms.
		if(track!=null&&track.getDuration()!=null){
		notifyListTrackChanged();
		getViewModule().setText(Ctag.PLAYER_STR_ALBUMNAME,
				track.getAlbumName());
		getViewModule().setText(Ctag.PLAYER_STR_ATRTISTNAME,
				track.getArtistName());
		getViewModule().setText(Ctag.PLAYER_STR_TRACKNAME,
				track.getTrackName());
		getViewModule().setIntText(Ctag.PLAYER_INT_TOTAL_TIME,
				track.getDuration() * 1000);
		}else{
			Log.d(TAG, "track.getDuration() = "+track.getDuration());
		}
	}
	/**
	 * Shows the text in the title and -1 for time and progress, sets the button to paused, and
	 * resets the widget.
	 */
	private void setUnavailableMediaInfo(String text) {
		Log.d(TAG, "setUnavailableMediaInfo() -- > text = "+text);
		notifyListTrackChanged();
		getViewModule().setText(Ctag.PLAYER_STR_ALBUMNAME,
				"");
		getViewModule().setText(Ctag.PLAYER_STR_ATRTISTNAME,
				"");
		getViewModule().setText(Ctag.PLAYER_STR_TRACKNAME,
				text);
		updateSeekBarProgress(-1);
		getViewModule().setIntText(Ctag.PLAYER_INT_CURRENT_TIME, -1);
		getViewModule().setIntText(Ctag.PLAYER_INT_TOTAL_TIME, -1);
		updatePlayButtonState(false);
		resetAppWidget();
	}
	
	private void notifyListTrackChanged(){
		 MediaBrowserListModule.getInstance().onPlayingTrackChanged(curTrack);
	}

	/**
	 * Repeat-one restarts the track. Serial mode pauses and stays paused. Any other mode advances.
	 */
	public void onTrackEnded() {
		Log.d(TAG, "onTrackEnded");

		if (repeatCurrent()) {
			// trackended makes play() reopen the file after 1 s instead of resuming the finished
			// player.
			seek(0);
			trackended = true;
			play();
		} else if (playlistSerial()){
			Log.d(TAG, "Current RepeatMode Is REPEAT_NONE");
			processPause();
			// Manual pause keeps a focus gain from restarting, and trackended makes the next play
			// reopen from the start.
			mManualPause = true;
			trackended = true;
		} else {
			next();
		}

	}
	private void updateSeekBarProgress(int position){
		getViewModule().setIntText(Ctag.PLAYER_INT_CURRENT_TIME, position);
        getViewModule().setIntText(Ctag.PLAYER_INT_SEEKBAR_PROGRESS, position);
	}
	/**
	 * Plays when media owns focus and nothing is playing; pauses without a fade and hides the
	 * notification when it does not.
	 */
	private void controlledByFocus() {
		notifyTrackInfoToSystem();
		if (getServiceModule().getEnterMedia()) {
			if(!isPlaying()){
				mPlayerHandler.sendEmptyMessage(PLAYER_PLAY);
				Log.i("controlledByFocus","controlledByFocus===播放");
			}
		} else {
			if (isPlaying()) {
				Log.i("controlledByFocus","controlledByFocus====暂停");
				pause();
				hideMusicNotification();
				
			}
		}
	}
	/** Requests the media focus via broadcast when it is not held **/
	public void requestMediaFocus() {
		// Refreshes the focus flag first; the broadcast is sent only when media does not hold
		// focus.
		getServiceModule().initEnterMedia();
		mManualPause = false;
		if (!getServiceModule().getEnterMedia()) {
			Intent intent = new Intent(
					"cn.obtezo.action.MEDIA_REQUEST_FOCUS");
			mContext.sendBroadcast(intent);
			Log.d(TAG, "requestMediaFocus()");
		}
			
	}

	private Message createMessage(int msgId, Bundle data) {
		// Each message carries its Bundle so the worker reads its parameters with getData.
		Message msg = new Message();
		msg.what = msgId;
		msg.setData(data);
		return msg;
	}

	private ViewModel getViewModule() {
		return ViewModel.getInstance();
	}

	private MusicPlayerServiceModule getServiceModule() {
		return MusicPlayerServiceModule.getInstance();
	}

	private DataModule getDataModule() {
		return DataModule.getInstance();
	}

	private MediaAppWidgetModule getAppWidgetModule() {
		return MediaAppWidgetModule.getInstance();
	}

	private MediaBrowserListModule getListModule() {
		return MediaBrowserListModule.getInstance();
	}

	private WeakReference<MusicPlayerService> getService() {
		return getServiceModule().getService();
	}

	/**
	 * Sends a byte ID in a broadcast and waits for no reply.
	 */
	public void onAudioBtnClick() {
		Intent mIntent = new Intent("cn.flyaudio.launcher.senddata");
    	mIntent.putExtra("ID", (byte) 0x0a);
		mContext.sendBroadcast(mIntent);
		}
	public void onBackBtnClick() {
		Intent mIntent = new Intent("cn.flyaudio.launcher.senddata");
    	mIntent.putExtra("ID", (byte) 0x0c);
		mContext.sendBroadcast(mIntent);
		}
	public void printCurrentThreadInfo(){
		Thread currentThread = Thread.currentThread();
		Log.d(TAG, "Thread Id: " + currentThread.getId());
		Log.d(TAG, "Thread Name: " + currentThread.getName());
		Log.d(TAG, "Thread Group: " + currentThread.getThreadGroup());
		Log.d(TAG, "Thread Priority: " + currentThread.getPriority());
	}
	
	/**
	 * Fade steps are not logged. FADEUP is logged only at full volume, and pause, next and prev
	 * only when the volume is 0, which is the final action.
	 */
	private void printPlayerHandlerTag(int tag){
		if (tag==PLAYER_FADEUP) {
			if (mCurrentVolume==1.0f) {
				Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
			}
		}else if (tag==PLAYER_PAUSE||tag==PLAYER_NEXT||tag==PLAYER_PREV) {
			if (mCurrentVolume==0.0f) {

				Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
			}
		}else {

			Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
		}
	}
	
	private void parseLrc_test(String Path) {
		String lrcPath = Path.substring(0, Path.lastIndexOf("."))+ ".lrc";
		Log.d(TAG, "lrcPath = "+lrcPath);
		File lrcFile = new File(lrcPath);
		if(lrcFile.exists()){
			LyricModule.getLyricModule().parser(lrcPath);
		}
	}
	
	 /**
	  * Adds 0.05 every 50 ms up to MAX_VOLUME and cancels a fade down. From 0.3 it takes 14 steps,
	  * or 0.7 s.
	  */
	 private void handleVolumeFadingUp() {
	            if (mCurrentVolume >= MAX_VOLUME) {
	                return;
	            }
	            mCurrentVolume += 0.05f;
	            mPlayerHandler.removeMessages(VOLUME_FADING_DN);
	            mPlayerHandler.sendEmptyMessageDelayed(VOLUME_FADING_UP,
	                    50);
	            getServiceModule().setVolume(mCurrentVolume);
	    }
	 
	 /**
	  * Lowers by 0.05 every 50 ms down to MIN_VOLUME and cancels a fade up, ducking from 1.0 to
	  * 0.3 in 14 steps.
	  */
	 private void handleVolumeFadingDn() {
	            if (mCurrentVolume <= MIN_VOLUME) {
	                return;
	            }
	            mCurrentVolume -= 0.05f;
	            mPlayerHandler.removeMessages(VOLUME_FADING_UP);
	            mPlayerHandler.sendEmptyMessageDelayed(VOLUME_FADING_DN,
	                    50);
	            getServiceModule().setVolume(mCurrentVolume);
	    }
	 
	private void setAlbumBitmap(Track track) {
		// A pending decode is dropped so only the newest track's cover is decoded.
		mAlbumHandler.removeMessages(PLAYER_GET_ALBUM_BITMAP);
		Bundle data = new Bundle();
		data.putString("album_path", track.getFilePath());
		mAlbumHandler.sendMessage(createMessage(PLAYER_GET_ALBUM_BITMAP, data));
	} 
	
	/**
	 * Decoding runs on the album worker. The result, or null on failure, is sent to mHandler as
	 * ALBUMBITMAP.
	 */
	private void setAlbumViewBitmap(String path) {
		if (!StringUtils.isEmpty(path))
			try {
				AlbumBitmap =  Helper.getAlbumBitmap(path);
				Log.i("setMediaInfo", "setMediaInfo getAlbumBitmap = "+AlbumBitmap);

			} catch (Exception e) {
				AlbumBitmap = null;
				e.printStackTrace();
			}
		if(mHandler!=null){
			Message mgs = new Message();
			mgs.obj = AlbumBitmap;
			mgs.what =ALBUMBITMAP;
			mHandler.sendMessage(mgs);
		}
	}

	  /**
	   * Registers the UI handler for play and pause signals and cover art.
	   */
	  public void HandlerBitmap(Handler handler){
		    mHandler = handler; 
		 
	    }
	  public Bitmap getAlbumViewBitmap(){
		  return AlbumBitmap;
		  
	  }
	  
	  /**
	   * For example, with a 200 s track, 202500 ms gives 2 s over, which is in range, and 210000
	   * ms gives 10 s, which is not.
	   */
	  private boolean deviationInRange(int position){
		  int deviTime=(position / 1000) - curTrack.getDuration();
		  return (deviTime > 0 && deviTime <=POSITION_DEVIATION);
	  }
	  private boolean positionError(int position){
		  return (position / 1000) > curTrack.getDuration();
	  }
	  
	  /**
	   * Without a track or duration the position is 0. A position up to 3 s past the end is
	   * clamped to duration × 1000, and anything further is reset to 0.
	   */
	  private int handleErrorPosition(int position){
		  if(curTrack!=null&&curTrack.getDuration()!=null){
			  if(positionError(position)){
				  if(deviationInRange(position)){
					  position = curTrack.getDuration()* 1000;
				  }else{
					  Log.d(TAG, "##HandleErrorPosition GetPosition ERROR : " + position);
					  position=0;
				  }
			  }
		  }else{
			  position = 0;
		  }
		  return position;
	  }
	 
	 /**
	  * A duck lowers the volume one step, which starts the fade-down loop. A transient loss pauses
	  * with the fade. A full loss pauses at once and hides the notification. A gain fades the
	  * volume up and resumes unless the user paused.
	  */
	 private void onAudioFocusChanged(Bundle data) {
			int focusChange = data.getInt("focusChange");
			Log.i("voice", "media player focusChanged:" +focusChange);
			switch (focusChange) {

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				handleVolumeFadingDn();
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

				processPause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.d(TAG,"AudioFocus: received AUDIOFOCUS_LOSS");
				TrackUtils.notifyAudioFocusState(AudioManager.AUDIOFOCUS_LOSS);
				if (isPlaying()) {
					pause();
				}
				mAudioFocusLoss = true;
				hideMusicNotification();
				break;

			case AudioManager.AUDIOFOCUS_GAIN:
				Log.i("voice", "media audio focus gain");
				Log.d(TAG,"AudioFocus: received AUDIOFOCUS_GAIN");
				TrackUtils.notifyAudioFocusState(AudioManager.AUDIOFOCUS_GAIN);
				handleVolumeFadingUp();
				if (!isPlaying()&&!mManualPause) {
					play();
				} 
				break;

			default:
				Log.e(TAG, "Unknown audio focus change code");
			}
			Log.d(TAG,"onAudioFocusChanged()--->focusChanged = "+focusChange);
	}
	 
	 /**
	     * Abandons audio focus and hides the music notification.
	     */
	    public void abandonAudioFocus() {
	        // Abandons focus, then hides the notification and updates the widget.
	        if (mAudioManager != null) {
	            mAudioManager.abandonAudioFocus(mAudioFocusListener);
	        }
	        hideMusicNotification();
	        notifyAppWidget(curTrack, true);
	        
	    }
	    
	    /**
	     * Steps of 0.3 above 0.6 and 0.06 below, every 100 ms, re-posting msg until the volume
	     * clamps to 0. The last message is sent at once so its handler runs the real action.
	     */
	    private void volumeFadeDown(int msg){
			if(mCurrentVolume>0.6f){
				mCurrentVolume-=0.3f;
			}else{
				mCurrentVolume-=0.06f;
			}
			if(mCurrentVolume>0){
				mPlayerHandler.sendEmptyMessageDelayed(msg, 100);
			}else{
				mCurrentVolume=0f;
				mPlayerHandler.sendEmptyMessage(msg);
			}
			
			getServiceModule().setVolume(mCurrentVolume);
		}

	/**
	 * If nothing is playing and the player is not initialised, the click does nothing. Pausing
	 * marks a manual pause so a later focus gain does not resume.
	 */
	private void onPlayBtnClick() {
		Log.d(TAG, "isPlaying = " + isPlaying());
		if (isPlaying()) {
			mManualPause = true;
			processPause();
		} else {
			if (isInitialized()) {
				requestMediaFocus();
				mPlayerHandler.sendEmptyMessage(PLAYER_PLAY);
			}
		}
	}
}
