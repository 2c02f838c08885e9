/*
 * Stand-in for Baidu's speech demo helper com.baidu.android.voicedemo.recognization.all.AllRecogParams:
 * the parameters of the online + offline recognizer, listening 8 s for speech by default.
 */
package com.baidu.android.voicedemo.recognization.all;

import android.content.Context;

import com.baidu.android.voicedemo.control.MyRecognizer;
import com.baidu.android.voicedemo.recognization.CommonRecogParams;

public class AllRecogParams extends CommonRecogParams {

    public AllRecogParams(Context context) {
        super(context);
        defaults.put(MyRecognizer.PARAM_LISTEN_TIMEOUT, 8000L);
    }
}
