/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.recognization.CommonRecogParams:
 * builds the parameters of MyRecognizer.start() from the settings screen's SharedPreferences.
 * The stand-in recognizer reads one: MyRecognizer.PARAM_LISTEN_TIMEOUT.
 */
package com.baidu.android.voicedemo.recognization;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.voicedemo.control.MyRecognizer;

import java.util.HashMap;
import java.util.Map;

public class CommonRecogParams {

    protected final Context context;
    /** Values used when the settings hold none. */
    protected final Map<String, Object> defaults = new HashMap<>();

    public CommonRecogParams(Context context) {
        this.context = context;
    }

    /**
     * The defaults, each replaced by the setting of the same key if there is one (a number, or
     * text holding a number, as a preference screen stores it).
     */
    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> params = new HashMap<>(defaults);
        Object timeout = sp.getAll().get(MyRecognizer.PARAM_LISTEN_TIMEOUT);
        if (timeout != null) {
            try {
                params.put(MyRecognizer.PARAM_LISTEN_TIMEOUT, Long.parseLong(timeout.toString().trim()));
            } catch (NumberFormatException e) {
                // a setting that is no number keeps the default
            }
        }
        return params;
    }
}
