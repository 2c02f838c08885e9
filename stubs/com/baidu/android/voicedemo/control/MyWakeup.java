/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.control.MyWakeup: runs the
 * wake-up engine "wp" of com.baidu.speech (see WakeupEventManager: it wakes when a try says a
 * wake word through com.baidu.speech.VoiceInput) and passes its events to the IWakeupListener on
 * the main looper: "wp.data" to onSuccess, "wp.error" to onError, "wp.exit" to onStop.
 */
package com.baidu.android.voicedemo.control;

import android.content.Context;

import com.baidu.android.voicedemo.wakeup.IWakeupListener;
import com.baidu.android.voicedemo.wakeup.WakeUpResult;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MyWakeup {

    private final EventManager wp;
    private volatile IWakeupListener listener;

    public MyWakeup(Context context, IWakeupListener listener) {
        this.listener = listener;
        wp = EventManagerFactory.create(context, "wp");
        wp.registerListener(new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                IWakeupListener l = MyWakeup.this.listener;
                if (l == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(params);
                    if ("wp.data".equals(name)) {
                        String word = json.getString("word");
                        l.onSuccess(word, new WakeUpResult(word, params));
                    } else if ("wp.error".equals(name)) {
                        l.onError(json.getInt("errorCode"), json.optString("errorDesc"), new WakeUpResult(null, params));
                    } else if ("wp.exit".equals(name)) {
                        l.onStop();
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException("bad wake-up event " + name + ": " + params, e);
                }
            }
        });
    }

    public void start(Map<String, Object> params) {
        wp.send("wp.start", new JSONObject(params).toString(), null, 0, 0);
    }

    public void stop() {
        wp.send("wp.stop", "{}", null, 0, 0);
    }

    /** Stops the engine; no event reaches the listener any more. */
    public void release() {
        stop();
        listener = null;
    }
}
