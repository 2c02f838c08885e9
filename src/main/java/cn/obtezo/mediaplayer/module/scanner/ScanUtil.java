/*
 * Costs one exists() check per path level; a relative path is checked only up to its first
 * element, where getParentFile returns null.
 */
package cn.obtezo.mediaplayer.module.scanner;

import java.io.File;

public class ScanUtil {

    /**
     * 目录自身或任一上级目录含有 .nomedia 文件时返回 true，这样的目录不扫描
     */
    public static boolean isNoMediaPath(String dir) {
        File file = new File(dir);
        while (file != null) {
            if (new File(file, ".nomedia").exists()) {
                return true;
            }
            file = file.getParentFile();
        }
        return false;
    }
}
