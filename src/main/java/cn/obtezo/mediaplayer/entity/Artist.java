/*
 * Setter-filled holder whose fields stay null until set; childCount is text, so callers parse it
 * and must handle null or non-numeric values.
 */
package cn.obtezo.mediaplayer.entity;

/**
 * 歌手：歌手名、歌曲数（数据库 count(*) 按字符串读出）及歌手名拼音
 */
public class Artist {
	private String name;
	private String childCount;
	private String pinyinName;

	public Artist() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChildCount() {
		return childCount;
	}

	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}
}
