/*
 * Singleton file helpers for the player: checks that a track or path names an existing regular
 * file, turns a file list into its paths, and asks the storage manager whether any volume is
 * mounted.
 */
package cn.obtezo.mediaplayer.util;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.scanner.ObtezoStorageManager;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {
	private static FileUtils mFileUtils = null;

	public enum FileType {
		AUDIO
	}

	/**
	 * The instance is made lazily, and synchronized ensures two threads calling at once cannot
	 * each build one.
	 */
	public static synchronized FileUtils getInstance() {
		if (mFileUtils == null) {
			mFileUtils = new FileUtils();
		}
		return mFileUtils;
	}

	/**
	 * 歌曲为空或文件不存在时返回 false
	 */
	public boolean fileExisted(Track track) {
		return track != null && fileExisted(track.getFilePath());
	}

	public boolean fileExisted(String path) {
		// isFile is false for directories as well as missing paths, so a folder path counts as not
		// existing.
		return !StringUtils.isEmpty(path) && new File(path).isFile();
	}

	/**
	 * 取出列表中各文件的路径，顺序与列表相同，播放列表按此顺序建立
	 */
	public String[] getFolderFiles(ArrayList<FileInfo> fileInfos) {
		// An empty list gives an empty array.
		String[] files = new String[fileInfos.size()];
		for (int i = 0; i < fileInfos.size(); i++) {
			files[i] = fileInfos.get(i).getFilePath();
		}
		return files;
	}

	/**
	 * 是否有已挂载的存储设备
	 */
	public static boolean deviceExisted() {
		ObtezoStorageManager.init(MediaApplication.getInstance().getContext());
		return !ObtezoStorageManager.getMountedVolumePaths().isEmpty();
	}
}
