package com.baidu.navisdk.hudsdk.util;

import android.content.Context;
import android.util.Log;

import com.baidu.navisdk.hudsdk.HUDModuleManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log switch of the HUD SDK. e() goes to logcat, f() appends to a file in the app's cache
 * directory; both are silent while LOGGABLE is false.
 */
public class LogUtil {

    public static boolean LOGGABLE = false;

    private static final String LOG_FILE_NAME = "hudsdk_log.txt";
    /** The file is started afresh once it passes this size, so it cannot fill the cache. */
    private static final long LOG_FILE_MAX = 1024 * 1024;

    public static void e(String tag, String msg) {
        if (LOGGABLE) {
            Log.e(tag, msg);
        }
    }

    /**
     * Needs HUDModuleManager to hold a context; before that the line is dropped.
     */
    public static synchronized void f(String tag, String msg) {
        if (!LOGGABLE) {
            return;
        }
        Context context = HUDModuleManager.getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getCacheDir(), LOG_FILE_NAME);
        boolean append = file.length() < LOG_FILE_MAX;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(tag, "log file: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
