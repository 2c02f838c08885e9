/*
 * Wraps android.util.Log behind one static switch; i also broadcasts each message as "tag:text" to
 * this app's own package under the debug text action.
 */
package cn.obtezo.utils;

import android.content.Intent;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;

public class LogUtil {
    /**
     * Public and mutable; setting it false silences all four methods, including the broadcast.
     */
    public static boolean debug = true;

    public static void i(String tag, String text) {
        if (debug) {
            Log.i(tag, text);
            // setPackage limits delivery to receivers inside this app's package.
            Intent intent = new Intent("cn.obtezo.action.ACTION_DEBUG_TEXT");
            intent.putExtra("DEBUG_TEXT", tag + ":" + text);
            intent.setPackage(ObtezoApplication.getInstance().getPackageName());
            ObtezoApplication.getInstance().getApplicationContext().sendBroadcast(intent);
        }

    }

    /**
     * Writes at info level, not debug level.
     */
    public static void d(String tag, String text) {
        if (debug) {
            Log.i(tag, text);
        }
    }

    public static void e(String tag, String text) {
        if (debug) {
            Log.e(tag, text);
        }
    }

    public static void w(String tag, String text) {
        if (debug) {
            Log.w(tag, text);
        }
    }

}
