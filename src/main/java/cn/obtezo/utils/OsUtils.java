package cn.obtezo.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OsUtils {

	/**
	 * Name of the running process with this pid, looked up among the app's running processes;
	 * null when it is not listed.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null; that case gives null, the same as a pid that is
		// not listed.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
