/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.wakeup.WakeupParams: the
 * parameters of MyWakeup.start(), naming the wake-word resource as the app's own "wp" engine does.
 */
package com.baidu.android.voicedemo.wakeup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WakeupParams {

    public static final String KWS_FILE = "assets:///WakeUp.bin";

    public WakeupParams(Context context) {
    }

    public Map<String, Object> fetch() {
        Map<String, Object> params = new HashMap<>();
        params.put("kws-file", KWS_FILE);
        return params;
    }
}
