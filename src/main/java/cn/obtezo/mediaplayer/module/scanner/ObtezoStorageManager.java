/*
 * init must run before getMountedVolumePaths, which reads the stored StorageManager, Context and
 * disabled list. On API 30 and above, the roots come from each StorageVolume's directory; below
 * that, they are cut from the app-specific external files dirs. Either way, a volume counts only
 * when it is mounted read-write or read-only and its root does not exactly match a disabled entry.
 */
package cn.obtezo.mediaplayer.module.scanner;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.util.xml.ScanListXMLParaser;
import cn.obtezo.mediaplayer.util.xml.XMLTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已挂载存储设备（内置存储、SD 卡、U 盘）的根路径。res/raw/scanlist 中的 item
 * 列出不扫描、不显示的路径，这些路径上的设备不计入。
 */
public class ObtezoStorageManager {
    private static final String TAG = "ObtezoStorageManager";
    private static StorageManager mStorageManager;
    private static Context mContext;
    private static List<String> mDisableList;

    public static synchronized void init(Context context) {
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        mContext = context.getApplicationContext();
        // The scan list is read only on the first call; later calls replace the service and
        // Context but keep the list.
        if (mDisableList == null) {
            ScanListXMLParaser parser = (ScanListXMLParaser) XMLTool.parse(
                    context.getResources().openRawResource(R.raw.scanlist), new ScanListXMLParaser());
            mDisableList = new ArrayList<String>();
            // With no parse result the list stays empty and nothing is filtered.
            if (parser != null) {
                for (String item : parser.getDisableList()) {
                    if (item.trim().length() > 0) {
                        mDisableList.add(item.trim());
                    }
                }
            }
        }
    }

    /**
     * 返回当前已挂载设备的根路径，例如 "/storage/emulated/0"
     */
    public static synchronized List<String> getMountedVolumePaths() {
        List<String> paths = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            for (StorageVolume volume : mStorageManager.getStorageVolumes()) {
                File dir = volume.getDirectory();
                if (dir != null && isMounted(volume.getState())) {
                    addPath(paths, dir.getAbsolutePath());
                }
            }
        } else {
            for (File dir : mContext.getExternalFilesDirs(null)) {
                if (dir != null && isMounted(Environment.getExternalStorageState(dir))) {
                    String path = dir.getAbsolutePath();
                    // For example, "/storage/emulated/0/Android/data/x/files" becomes
                    // "/storage/emulated/0"; a path without that segment is kept whole.
                    int index = path.indexOf("/Android/data/");
                    addPath(paths, index > 0 ? path.substring(0, index) : path);
                }
            }
        }
        return paths;
    }

    private static boolean isMounted(String state) {
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private static void addPath(List<String> paths, String path) {
        // Exact string match: an entry with a trailing slash, or one naming a subfolder, never
        // matches a volume root.
        if (mDisableList.contains(path)) {
            Log.d(TAG, "volume in scan list, skipped: " + path);
        } else {
            paths.add(path);
        }
    }
}
