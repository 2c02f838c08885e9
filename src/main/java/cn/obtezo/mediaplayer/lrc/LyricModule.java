/*
 * Keeps one shared lyric list, filled by handing a path to the lyric parser, and maps a playback
 * time to the index of the line that covers it; each parse replaces the list that getLyricItems
 * and getLyricIndex read.
 */
package cn.obtezo.mediaplayer.lrc;

import cn.obtezo.mediaplayer.module.DataModule;

import java.util.ArrayList;
import java.util.List;

public class LyricModule {
	private static LyricModule mLyricModule = null;
	private LyricParser mLyricParser = LyricParser.getInstance();
	private List<LyricItem> mLyricItems = new ArrayList<LyricItem>();

	private static final String TAG = "LyricModule";

	public static synchronized LyricModule getLyricModule() {
		if (null == mLyricModule) {
			mLyricModule = new LyricModule();
		}
		return mLyricModule;
	}
	
	/**
	 * 获取歌词路径（目前始终返回空字符串）
	 * 
	 * @return
	 */
	public String getLyricFilePath(String fileName) {
		String subName = fileName.substring(0, fileName.lastIndexOf("."));
		String lyricName = subName + ".lrc";
		return "";
	}

	/**
	 * 获取歌词列表
	 * 
	 * @return
	 */

	public List<LyricItem> getLyricItems() {
		return mLyricItems;
	}

	/**
	 * 根据当前时间获取歌词的索引
	 * 
	 * @param time
	 * @return
	 */
	public int getLyricIndex(int time) {
		if (mLyricItems != null && mLyricItems.size() > 0) {
			// Scans in order and returns the first match, so when two lines share a boundary time
			// the earlier one wins; no match or an empty list gives -1.
			for (int i = 0; i < mLyricItems.size(); i++) {
				if (mLyricItems.get(i).isInTime(time)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 返回歌词文件的歌词信息，解析失败时返回null
	 * 
	 * @param path
	 * @return
	 */
	public List<LyricItem> parser(String path) {
		// If parsing throws, the field keeps this emptied list, so getLyricIndex then returns -1.
		mLyricItems.clear();
		try {
			this.mLyricItems = mLyricParser.parser(path);
			return this.mLyricItems;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	
	private DataModule getDataModule(){
		return DataModule.getInstance();
	}
}
