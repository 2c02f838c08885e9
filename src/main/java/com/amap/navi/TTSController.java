package com.amap.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Speech engine of speaker index 5, the classic voice: navigation text is spoken by the system
 * TextToSpeech instead of the Baidu engine.
 */
public class TTSController implements TextToSpeech.OnInitListener {
	private static final String tag = "TTSController";
	private static TTSController instance = null;
	private Context mContext;
	private TextToSpeech mTts = null;
	private boolean mIsReady = false;
	// The last text given before the engine was ready; it is spoken once the engine is up.
	private String mPendingText = null;

	/**
	 * getInstance ignores the context of later calls; the engine uses this first one.
	 */
	private TTSController(Context context) {
		mContext = context;
	}

	public static synchronized TTSController getInstance(Context context) {
		if (instance == null) {
			instance = new TTSController(context);
		}
		return instance;
	}

	/**
	 * Starts the system engine once; later calls do nothing.
	 */
	public void init() {
		if (mTts == null) {
			mTts = new TextToSpeech(mContext, this);
		}
	}

	@Override
	public void onInit(int status) {
		Log.i(tag, "onInit:" + status);
		// On failure mIsReady stays false, and later texts only replace mPendingText.
		if (status == TextToSpeech.SUCCESS) {
			// speak needs the engine ready; that is why text is held in mPendingText until now.
			mTts.setLanguage(Locale.CHINA);
			mIsReady = true;
			if (mPendingText != null) {
				speak(mPendingText);
				mPendingText = null;
			}
		}
	}

	/**
	 * A newer text replaces the one still being spoken, as navigation prompts go out of date.
	 */
	public void playText(String text) {
		init();
		if (mIsReady) {
			speak(text);
		} else {
			// Only the newest text waits; an earlier pending one is dropped.
			mPendingText = text;
		}
	}

	@SuppressWarnings("deprecation")
	private void speak(String text) {
		// QUEUE_FLUSH drops whatever is queued or still playing.
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
}
