package cn.obtezo.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Uncaught-exception handler: writes the stack trace to files/crash/ and then hands the exception
 * on to the handler that was installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// A second init must not chain this handler to itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// Kept so the earlier handler still runs after the log is written and ends the process
			// as usual.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("crash", "uncaught exception in " + thread.getName(), ex);
		try {
			// Under the app's private files dir. mkdirs does nothing when the dir already exists.
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// One file per second of crash time, named crash-yyyyMMdd-HHmmss.log.
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + name + ".log")));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e("crash", "crash log not written", e);
		}
		// Null when no handler was installed before init.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
