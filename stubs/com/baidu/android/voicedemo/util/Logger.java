/*
 * Stand-in for the log helper of Baidu's speech demo (com.baidu.android.voicedemo.util.Logger):
 * writes to logcat.
 */
package com.baidu.android.voicedemo.util;

import android.util.Log;

public class Logger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
