/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.control.MyRecognizer, the
 * recognizer over Baidu's speech SDK. A microphone and Baidu's speech cloud are not rebuilt: each
 * start() listens to com.baidu.speech.VoiceInput, where a try or a test says what the user says,
 * on a worker thread, and answers through MessageStatusRecogListener: ready, then for a sentence
 * its growing partial texts, the final text, the result JSON
 * {"merged_res":{"semantic_form":{"raw_text":sentence,"results":[...]}}} and the end. results
 * holds the cloud's semantic parse, rebuilt for the commands the app acts on by the sentence
 * patterns in PATTERNS (domain, intent and an object with the pattern's slot); a sentence that
 * matches none gets results []. Errors (then the end): 6 nothing said within the listening time,
 * 7 an empty sentence, 8 a start while a recognition runs, 9 no RECORD_AUDIO permission, or the
 * code given to VoiceInput.fail. stop() before anything was said only ends the session.
 */
package com.baidu.android.voicedemo.control;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.baidu.android.voicedemo.recognization.MessageStatusRecogListener;
import com.baidu.speech.VoiceInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * The sentence patterns the cloud's parse is rebuilt from, tried in order: the whole sentence,
     * its domain and intent, and the object, where %s is the pattern's slot (group 1). An app's
     * name counts only when it is the label of an app that can be launched here.
     */
    private static final String[][] PATTERNS = {
            {"(?:我要|我想|导航)?回家", "navigate_instruction", "route_home", "{}"},
            {"(?:我要|我想|导航)?[去到](?:公司|单位)", "navigate_instruction", "route_work", "{}"},
            {"(?:开始|启动)导航", "navigate_instruction", "navigate", "{}"},
            {"(?:退出|结束|停止)导航", "navigate_instruction", "quit", "{}"},
            {"(?:导航)?静音", "instruction", "mute", "{}"},
            {"再见|拜拜", "instruction", "quit", "{}"},
            {"(?:我要|我想)?(?:导航)?[去到](.+)", "map", "route", "{\"arrival\":%s}"},
            {"(?:搜索|查找|找)?附近的?(.+)", "map", "nearby", "{\"keywords\":%s}"},
            {"(?:打电话给|打给|呼叫|拨打)(\\d+)", "telephone", "call", "{\"number\":%s}"},
            {"(?:打电话给|打给|呼叫|拨打)(.+)", "telephone", "call", "{\"name\":%s}"},
            {"(?:播放|打开|听)(?:电台|收音机|广播)", "music", "play", "{\"media_type\":\"radio\"}"},
            {"下一[首曲]", "player", "set", "{\"action_type\":\"next\"}"},
            {"上一[首曲]", "player", "set", "{\"action_type\":\"previous\"}"},
            {"暂停(?:播放)?(?:音乐)?", "player", "set", "{\"action_type\":\"pause\"}"},
            {"(?:继续)?播放(?:音乐)?", "player", "set", "{\"action_type\":\"play\"}"},
            {"(?:查看|看看)?胎压", "vehicle_instruction", "view", "{\"view_item\":\"tire_pressure\"}"},
            {"(?:查看|看看|打开)?(车况|仪表|电压|水温)", "search", "search", "{\"content\":%s}"},
            {"打开(.+)", "app", "open", "{\"appname\":%s}"},
    };

    private String resultJson(String text) {
        try {
            JSONArray results = new JSONArray();
            for (String[] pattern : PATTERNS) {
                Matcher m = Pattern.compile(pattern[0]).matcher(text);
                if (!m.matches()) {
                    continue;
                }
                String slot = m.groupCount() > 0 ? m.group(1) : null;
                if (pattern[1].equals("app") && !isAppName(slot)) {
                    continue;
                }
                JSONObject result = new JSONObject();
                result.put("domain", pattern[1]);
                result.put("intent", pattern[2]);
                result.put("object", new JSONObject(String.format(pattern[3], JSONObject.quote(slot))));
                results.put(result);
                break;
            }
            JSONObject semantic = new JSONObject();
            semantic.put("raw_text", text);
            semantic.put("results", results);
            JSONObject merged = new JSONObject();
            merged.put("semantic_form", semantic);
            return new JSONObject().put("merged_res", merged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isAppName(String name) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if (name.equalsIgnoreCase(info.loadLabel(pm).toString())) {
                return true;
            }
        }
        return false;
    }
}
