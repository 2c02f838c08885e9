/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.recognization.offline.OfflineRecogParams:
 * the parameters of MyRecognizer.loadOfflineEngine(), naming the offline grammar the engine loads.
 */
package com.baidu.android.voicedemo.recognization.offline;

import com.baidu.android.voicedemo.control.MyRecognizer;

import java.util.HashMap;
import java.util.Map;

public class OfflineRecogParams {

    public static final String GRAMMAR_FILE = "assets:///offline_grammar.bsg";

    public static Map<String, Object> fetchOfflineParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(MyRecognizer.PARAM_GRAMMAR, GRAMMAR_FILE);
        return params;
    }
}
