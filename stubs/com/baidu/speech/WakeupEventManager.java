/*
 * Stand-in for the wake-up engine ("wp") of Baidu's speech SDK v3. Baidu's wake-word resource
 * (the "kws-file", a binary model) can't be read here, so the engine wakes on WAKE_WORDS, Baidu's
 * default words, when VoiceInput.say hears a sentence holding one. Events go to the listeners on
 * the main looper: "wp.data" {"word":..,"errorCode":0} on a wake-up, "wp.error" {"errorCode":..,
 * "errorDesc":..} (9: no RECORD_AUDIO permission), "wp.exit" {} once stopped.
 */
package com.baidu.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class WakeupEventManager implements EventManager, VoiceInput.WakeWordListener {

    private static final String TAG = "WakeupEventManager";
    public static final String[] WAKE_WORDS = {"小度你好", "百度一下"};
    public static final int ERROR_NO_PERMISSION = 9;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mStarted = false;

    WakeupEventManager(Context context) {
        mContext = context;
    }

    @Override
    public void registerListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void send(String event, String params, byte[] data, int offset, int length) {
        // The params are only logged, while the SDK reads its wake-up settings, such as the
        // kws-file, from those of wp.start.
        Log.i(TAG, event + " " + params);
        if ("wp.start".equals(event)) {
            if (mStarted) {
                return;
            }
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                post("wp.error", error(ERROR_NO_PERMISSION, "no RECORD_AUDIO permission"));
                post("wp.exit", "{}");
                return;
            }
            mStarted = true;
            VoiceInput.addWakeWordListener(this);
        } else if ("wp.stop".equals(event)) {
            if (!mStarted) {
                return;
            }
            mStarted = false;
            VoiceInput.removeWakeWordListener(this);
            post("wp.exit", "{}");
        }
    }

    @Override
    public boolean onHeard(String text) {
        for (String word : WAKE_WORDS) {
            if (text.contains(word)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("word", word);
                    json.put("errorCode", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                post("wp.data", json.toString());
                return true;
            }
        }
        return false;
    }

    private static String error(int code, String desc) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", code);
            json.put("errorDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private void post(final String name, final String params) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : mListeners) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }
}
