package cn.obtezo.myview;

import android.util.Log;

/**
 * Debug log of the media screens; the optional tag names a channel ("L" lists, "B" widgets,
 * "C" controls). DEBUG switches all of it off.
 */
public class Flog {
    public static final String TAG = "Flog";
    /**
     * Public and mutable. Setting it false silences every channel, since it is checked on each
     * call.
     */
    public static boolean DEBUG = true;

    public static void d(String msg) {
        if (DEBUG) {
            // String.valueOf makes a null message log as "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        // Tag "L" logs under "Flog-L".
        if (DEBUG) {
            Log.d(TAG + "-" + tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
