/*
 * Setter-filled holder with no logic; every field is null until set, so code that sorts on
 * pinyinName must allow for null.
 */
package cn.obtezo.mediaplayer.entity;

/**
 * 专辑：专辑名、歌手及用于排序的专辑名拼音
 */
public class Album {
	private String title;
	private String artist;
	private String pinyinName;

	public Album() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}
}
