package cn.obtezo.utils;

import android.content.Context;

import java.io.File;

public class OffLineMapUtils {

	/**
	 * Directory (ending in "/") that holds the offline map data: the app's external files dir,
	 * or its internal files dir when there is no external storage. It is created if missing.
	 */
	public static String getSdCacheDir(Context context) {
		// Null when external storage is not available.
		File dir = context.getExternalFilesDir("offlinemap");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "offlinemap");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing slash lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}
}
