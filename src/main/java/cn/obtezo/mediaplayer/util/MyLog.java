/*
 * Appends lines of the form "time : tag || message" to a fixed debug file, creating the directory
 * and file when missing and deleting the file once it passes the size limit. Lines are written in
 * GB2312, and failures are only reported to logcat, never thrown to the caller.
 */
package cn.obtezo.mediaplayer.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLog {
    public static final String TAG = "MyLog";
    private static final String DIR = "data/data/cn.flyaudio.media/debug/";
    private static final String FILENAME = "flydebug.txt";


    /**
     * Opens, appends, flushes and closes on every call, so no handle stays open between calls.
     */
    public static void d(String tag, String logcat) {

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        try {
            // 取得文件夹
            File fileDir = new File(DIR);
            if (!fileDir.exists()) {

                // mkdir creates only the last directory level, so the parent directories must
                // already exist.
                fileDir.mkdir();
            }
            // 取得文件
            File file = new File(DIR + FILENAME);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                // 大于特定大小时清空文件
                if (fileTooLarge(file.length())) {
                    file.delete();
                    file = new File(DIR + FILENAME);
                }
            }
            // Append mode adds to the old file, or creates a fresh one after the delete above.
            fos = new FileOutputStream(DIR + FILENAME, true);
            osw = new OutputStreamWriter(fos, "gb2312");

            String string = getCurrentTime() + " : " + tag + " || " + logcat;
            osw.write(string);
            osw.write("\n");
            osw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "  err : " + e.toString());
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static String getCurrentTime() {

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);

    }

    /**
     * Integer division keeps whole MiB, so this is true only from 2 MiB up: 2097151 bytes gives 1
     * and false, while 2097152 gives 2 and true.
     */
    private static boolean fileTooLarge(long size) {

        boolean flag = false;

        if (size / (1024 * 1024) > 1) {
            flag = true;
        }

        return flag;

    }

}
