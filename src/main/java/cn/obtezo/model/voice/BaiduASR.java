/*
 * Wraps a speech recognizer for start and stop use. init stores the context, turns offline mode
 * on, builds a MyRecognizer whose listener reports to the given Handler, and loads the offline
 * engine. start reads the recognition parameters from the default shared preferences through
 * apiParams and starts recognition. deInit stops and releases the recognizer. The lock and
 * isInited make repeated init or deInit calls do nothing, and start must follow init because
 * apiParams and context are only set there.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import cn.obtezo.changanhud.R;

import android.util.Log;
import com.baidu.android.voicedemo.activity.setting.AllSetting;
import com.baidu.android.voicedemo.control.MyRecognizer;
import com.baidu.android.voicedemo.recognization.CommonRecogParams;
import com.baidu.android.voicedemo.recognization.MessageStatusRecogListener;
import com.baidu.android.voicedemo.recognization.all.AllRecogParams;
import com.baidu.android.voicedemo.recognization.offline.OfflineRecogParams;
import com.baidu.android.voicedemo.recognization.online.InFileStream;

import java.util.Map;

public class BaiduASR {
	/**
	 * XML preference resource id chosen in init, paired with settingActivityClass.
	 */
	protected int setting;
	protected Class settingActivityClass = null;
	protected MyRecognizer myRecognizer = null;
	protected boolean enableOffline = false; // 是否开启离线功能
	Context context;

	/**
	 * Api的参数类，用于生成调用START时的参数
	 */
	protected CommonRecogParams apiParams;

	protected int status;

	private boolean isInited = false;

	/**
	 * After the first call, later calls return at once until deInit clears the flag, so a
	 * different handler passed later is ignored.
	 */
	public void init(Context context, Handler handler) {
		synchronized (this) {
			if (isInited) {
				return;
			}
			this.context = context;
			enableOffline = true;
			settingActivityClass = AllSetting.class;
			setting = R.xml.setting_all;
			InFileStream.setContext(this.context);
			initRecog(handler);
			isInited = true;
		}
	}

	public void deInit() {
		synchronized (this) {
			if (!isInited) {
				return;
			}
			stop();
			release();
			// Dropping the reference makes the next init build a new recognizer, since initRecog
			// only creates one when this is null.
			myRecognizer = null;
			isInited = false;
		}
	}

	protected void initRecog(Handler handler) {
		Log.i("voice", "initRecog()");
		MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
		// An existing recognizer is kept as is, so the listener built above, and its handler, are
		// not attached to it.
		if (myRecognizer == null) {
			myRecognizer = new MyRecognizer(context, listener);
		}
		apiParams = getApiParams(context);
		status = MessageStatusRecogListener.STATUS_NONE;
		if (this.enableOffline) {
			myRecognizer.loadOfflineEngine(OfflineRecogParams.fetchOfflineParams());
		}
	}

	// 构造输入参数
	private CommonRecogParams getApiParams(Context context) {
		return new AllRecogParams(context);
	}

	private void setStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode
				.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
	}

	public void start() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// apiParams is null before init, so start must not be called until init has run;
		// preference values are read again on every start.
		Map<String, Object> params = apiParams.fetch(sp);

		if (myRecognizer != null) {
			myRecognizer.start(params);
		}
	}

	public void stop() {

		if (myRecognizer != null) {
			myRecognizer.stop();
		}
	}

	private void cancel() {

		if (myRecognizer != null) {
			myRecognizer.cancel();
		}
	}

	public void release() {
		if (myRecognizer != null) {
			myRecognizer.release();
		}
	}

}
