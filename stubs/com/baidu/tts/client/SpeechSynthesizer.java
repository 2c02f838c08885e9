/*
 * Stand-in for Baidu's TTS SDK (com.baidu.tts.client.SpeechSynthesizer). A speech engine and
 * Baidu's cloud are not rebuilt: speak() queues the text and "speaks" it on the main looper at
 * MS_PER_CHAR ms a character, reporting synthesis start and finish, speech start, progress (one
 * step a character) and finish to the SpeechSynthesizerListener with the utterance id given.
 * What is spoken is logged (tag "SpeechSynthesizer") and kept for getSpokenTexts(). auth() is
 * Baidu's licence check against its server, which can't be had: it never reports success.
 * Only what the app calls is here.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    private static final String TAG = "SpeechSynthesizer";

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    public static final int ERROR_PARAM = -1;
    public static final int ERROR_NOT_INIT = -2;
    public static final int ERROR_TEXT_EMPTY = -3;
    public static final int ERROR_MODEL_FILE = -4;
    public static final int ERROR_AUTH = -5;

    /** Speaking pace: one character every MS_PER_CHAR ms. */
    public static final int MS_PER_CHAR = 200;

    private static SpeechSynthesizer sInstance;
    private static final List<String> sSpokenTexts = new ArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private final LinkedList<Utterance> mQueue = new LinkedList<>();
    private Utterance mCurrent;
    private Context mContext;
    private String mAppId;
    private String mApiKey;
    private boolean mInited;
    private volatile SpeechSynthesizerListener mListener;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    /** The texts spoken so far in this process, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (sSpokenTexts) {
            return new ArrayList<>(sSpokenTexts);
        }
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Values are only stored, and only speaker is read, for the log; the SDK applies volume and
     * the others.
     */
    public synchronized int setParam(String key, String value) {
        if (key == null || value == null) {
            return ERROR_PARAM;
        }
        mParams.put(key, value);
        return 0;
    }

    public int setAppId(String appId) {
        mAppId = appId;
        return 0;
    }

    /**
     * secretKey is ignored here, while the SDK sends it to its server with the API key.
     */
    public int setApiKey(String apiKey, String secretKey) {
        mApiKey = apiKey;
        return 0;
    }

    /**
     * Online authorization asks Baidu's server about the app id and API key, offline
     * authorization checks the licence file against the same server's records; neither can be
     * done here, so the answer is always a failure that says what was asked.
     */
    public synchronized AuthInfo auth(TtsMode mode) {
        String licence = mParams.get(PARAM_TTS_LICENCE_FILE);
        String offline = licence != null && new File(licence).isFile()
                ? "offline licence " + licence + " not verified"
                : "no offline licence file at " + licence;
        String msg = mode + " auth of app id " + mAppId + " / API key " + mApiKey
                + " refused: Baidu's licence server is not reachable; " + offline;
        Log.i(TAG, msg);
        return new AuthInfo(false, new AuthInfo.TtsError(ERROR_AUTH, msg));
    }

    public synchronized int initTts(TtsMode mode) {
        if (mContext == null) {
            return ERROR_NOT_INIT;
        }
        mInited = true;
        return 0;
    }

    /**
     * Both model files must exist.
     */
    public int loadEnglishModel(String textModel, String speechModel) {
        // This only checks that the files exist, while the SDK also loads the English models.
        if (textModel == null || speechModel == null
                || !new File(textModel).isFile() || !new File(speechModel).isFile()) {
            return ERROR_MODEL_FILE;
        }
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    /** Speaks under the utterance id "0". */
    public int speak(String text) {
        return speak(text, "0");
    }

    /**
     * Queues the text behind any utterance still being spoken. Returns 0, or a negative error
     * before initTts / after release (also reported to onError) and for empty text.
     */
    public synchronized int speak(String text, String utteranceId) {
        if (!mInited) {
            final String id = utteranceId;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SpeechSynthesizerListener listener = mListener;
                    if (listener != null) {
                        listener.onError(id, new SpeechError(ERROR_NOT_INIT, "speak before initTts"));
                    }
                }
            });
            return ERROR_NOT_INIT;
        }
        if (text == null || text.isEmpty()) {
            return ERROR_TEXT_EMPTY;
        }
        mQueue.add(new Utterance(text, utteranceId));
        if (mCurrent == null) {
            playNext();
        }
        return 0;
    }

    /** Drops the utterance being spoken (it gets no finish event) and all queued ones. */
    public synchronized int stop() {
        mQueue.clear();
        if (mCurrent != null) {
            mHandler.removeCallbacks(mCurrent);
            mCurrent = null;
        }
        return 0;
    }

    public synchronized int release() {
        stop();
        mInited = false;
        return 0;
    }

    private synchronized void playNext() {
        mCurrent = mQueue.poll();
        if (mCurrent != null) {
            mHandler.post(mCurrent);
        }
    }

    private class Utterance implements Runnable {
        final String text;
        final String id;
        int progress = -1;

        Utterance(String text, String id) {
            this.text = text;
            this.id = id;
        }

        @Override
        public void run() {
            String speaker;
            synchronized (SpeechSynthesizer.this) {
                if (mCurrent != this) {
                    return;
                }
                speaker = mParams.get(PARAM_SPEAKER);
            }
            SpeechSynthesizerListener listener = mListener;
            if (progress < 0) {
                Log.i(TAG, "speak [" + id + "] speaker " + speaker + ": " + text);
                synchronized (sSpokenTexts) {
                    sSpokenTexts.add(text);
                }
                if (listener != null) {
                    // onSynthesizeDataArrived is never called here, while the SDK hands it the
                    // synthesized audio.
                    listener.onSynthesizeStart(id);
                    listener.onSynthesizeFinish(id);
                    listener.onSpeechStart(id);
                }
            }
            progress++;
            if (progress < text.length()) {
                if (listener != null) {
                    listener.onSpeechProgressChanged(id, progress);
                }
                mHandler.postDelayed(this, MS_PER_CHAR);
            } else {
                if (listener != null) {
                    listener.onSpeechFinish(id);
                }
                playNext();
            }
        }
    }
}
