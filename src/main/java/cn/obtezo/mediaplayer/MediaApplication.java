/*
 * Lazily created singleton that keeps the application Context and the list of open activities,
 * starts the media side at launch and tears it down at exit. onCreate must run before getContext
 * returns anything but null, and PlayerModule's constructor reads it.
 */
package cn.obtezo.mediaplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import cn.obtezo.mediaplayer.communication.MediaButtonReceiver;
import cn.obtezo.mediaplayer.module.MediaMessageModule;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.module.MusicPlayerServiceModule;
import cn.obtezo.myview.SkinResource;

import java.util.LinkedList;
import java.util.List;

public class MediaApplication {

	public static final String TAG = "ObtezoMedia";
	Context mContext;

	public Context getContext() {
		return mContext;
	}

	/**
	 * Holds only activities that register themselves through addActivity; exitProcess finishes
	 * them and then empties the list.
	 */
	private List<Activity> activities = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void deleteActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Activities are finished first, then playback is stopped and its notification hidden before
	 * the service is stopped.
	 */
	public void exitProcess() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();

		MusicPlayerModule.getInstance().stop();
		MusicPlayerModule.getInstance().hideMusicNotification();
		MusicPlayerServiceModule.getInstance().stopMediaService();

		// The call never returns, so nothing placed after it would run.
		System.exit(1);
	}

	public static MediaApplication instance = null;

	public static MediaApplication getInstance() {
		if (null == instance) {
			instance = new MediaApplication();
		}

		return instance;
	}

	/**
	 * Static and shared by all code; it starts on the track list.
	 */
	public static int mCurListType = Ctag.BROWSER_LIST_TRACK;

	private static int DEFAULT_COLOR_THEME = 0;

	/**
	 * mContext is set first, so getContext already returns it while the calls below run.
	 */
	public void onCreate(Context context) {
		mContext = context;

		Log.d(TAG, "MediaApplication onCreate");
		new MediaMessageModule(mContext);

		SkinResource.initSkinResource(mContext, "com.media.skin");
		MusicPlayerServiceModule.getInstance().startMediaService(mContext);

		/*** 注册多媒体按键 ***/
		ComponentName component = new ComponentName(mContext,
				MediaButtonReceiver.class.getName());
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Registering this component makes the system deliver media-button broadcasts to
		// MediaButtonReceiver.
		mAudioManager.registerMediaButtonEventReceiver(component);
	}
}
