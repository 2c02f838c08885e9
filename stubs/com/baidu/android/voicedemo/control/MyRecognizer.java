/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.control.MyRecognizer, the
 * recognizer over Baidu's speech SDK. A microphone and Baidu's speech cloud are not rebuilt: each
 * start() listens to com.baidu.speech.VoiceInput, where a try or a test says what the user says,
 * on a worker thread, and answers through MessageStatusRecogListener: ready, then for a sentence
 * its growing partial texts, the final text, the result JSON
 * {"merged_res":{"semantic_form":{"raw_text":sentence,"results":[]}}} (no semantic parse: the
 * cloud's is not rebuilt) and the end; a whole result JSON from VoiceInput.sayResult is passed on
 * as it is. Errors (then the end): 6 nothing said within the listening time, 7 an empty
 * sentence, 8 a start while a recognition runs, 9 no RECORD_AUDIO permission, or the code given to
 * VoiceInput.fail. stop() before anything was said only ends the session.
 */
package com.baidu.android.voicedemo.control;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.android.voicedemo.recognization.MessageStatusRecogListener;
import com.baidu.speech.VoiceInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MyRecognizer {

    private static final String TAG = "MyRecognizer";

    /** How long a recognition waits for speech, in ms. */
    public static final String PARAM_LISTEN_TIMEOUT = "listen-timeout";
    /** The offline grammar ("assets:///name" or a file path) for loadOfflineEngine. */
    public static final String PARAM_GRAMMAR = "grammar-file";

    public static final long DEFAULT_LISTEN_TIMEOUT = 8000;

    public static final int ERROR_SPEECH_TIMEOUT = 6;
    public static final int ERROR_NO_MATCH = 7;
    public static final int ERROR_BUSY = 8;
    public static final int ERROR_NO_PERMISSION = 9;

    private final Context context;
    private final MessageStatusRecogListener listener;
    private Session session;

    public MyRecognizer(Context context, MessageStatusRecogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Checks that the grammar exists; without it only the online recognizer (VoiceInput) is there,
     * which is all this stand-in has anyway.
     */
    public void loadOfflineEngine(Map<String, Object> params) {
        Object grammar = params.get(PARAM_GRAMMAR);
        String name = grammar == null ? "" : grammar.toString();
        boolean found = false;
        if (name.startsWith("assets:///")) {
            try {
                InputStream in = context.getAssets().open(name.substring("assets:///".length()));
                in.close();
                found = true;
            } catch (IOException e) {
                found = false;
            }
        } else if (!name.isEmpty()) {
            found = new java.io.File(name).isFile();
        }
        Log.i(TAG, "loadOfflineEngine " + name + (found ? " loaded" : " missing: online recognition only"));
    }

    public synchronized void start(Map<String, Object> params) {
        if (session != null && !session.ended) {
            listener.onAsrFinishError(ERROR_BUSY, "recognizer busy");
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            listener.onAsrFinishError(ERROR_NO_PERMISSION, "no RECORD_AUDIO permission");
            listener.onAsrExit();
            return;
        }
        long timeout = DEFAULT_LISTEN_TIMEOUT;
        Object value = params == null ? null : params.get(PARAM_LISTEN_TIMEOUT);
        if (value instanceof Number) {
            timeout = ((Number) value).longValue();
        }
        session = new Session(timeout);
        session.start();
    }

    /** Stops listening: what was said is still recognized; if nothing was, the session just ends. */
    public synchronized void stop() {
        if (session != null) {
            session.stopped = true;
        }
    }

    /** Drops the recognition: no result, only the end. */
    public synchronized void cancel() {
        if (session != null) {
            session.cancelled = true;
            session.stopped = true;
        }
    }

    public void release() {
        cancel();
    }

    private class Session extends Thread implements VoiceInput.StopFlag {
        final long timeout;
        volatile boolean stopped = false;
        volatile boolean cancelled = false;
        volatile boolean ended = false;

        Session(long timeout) {
            super("MyRecognizer");
            this.timeout = timeout;
        }

        @Override
        public boolean isStopped() {
            return stopped;
        }

        @Override
        public void run() {
            try {
                listener.onAsrReady();
                VoiceInput.Utterance heard = VoiceInput.listen(timeout, this);
                if (cancelled) {
                    return;
                }
                if (heard == null) {
                    if (!stopped) {
                        listener.onAsrFinishError(ERROR_SPEECH_TIMEOUT, "no speech within " + timeout + " ms");
                    }
                } else if (heard.error != 0) {
                    listener.onAsrFinishError(heard.error, "error " + heard.error);
                } else if (heard.resultJson != null) {
                    String rawText = rawText(heard.resultJson);
                    if (!rawText.isEmpty()) {
                        sayText(rawText);
                    }
                    listener.onAsrOnlineNluResult(heard.resultJson);
                } else if (heard.text.trim().isEmpty()) {
                    listener.onAsrFinishError(ERROR_NO_MATCH, "no words recognized");
                } else {
                    String text = heard.text.trim();
                    sayText(text);
                    listener.onAsrOnlineNluResult(resultJson(text));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                ended = true;
                listener.onAsrExit();
            }
        }

        private void sayText(String text) {
            for (int i = 1; i <= text.length(); i++) {
                listener.onAsrPartialResult(text.substring(0, i));
            }
            listener.onAsrFinalResult(text);
        }
    }

    private static String resultJson(String text) {
        try {
            JSONObject semantic = new JSONObject();
            semantic.put("raw_text", text);
            semantic.put("results", new JSONArray());
            JSONObject merged = new JSONObject();
            merged.put("semantic_form", semantic);
            return new JSONObject().put("merged_res", merged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * raw_text of a result JSON, whose parts may be objects or JSON texts; "" if it has none.
     */
    private static String rawText(String json) {
        try {
            JSONObject merged = new JSONObject(new JSONObject(json).getString("merged_res"));
            JSONObject semantic = new JSONObject(merged.getString("semantic_form"));
            return semantic.optString("raw_text", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
