/*
 * Adds the track's tag fields, size, bitrate, extension and four pinyin strings (track name in
 * full and short form, album, artist) to the inherited path pair. getParentPath and setParentPath
 * are aliases for the inherited fileParentPath accessors, so both names read and write the same
 * field.
 */
package cn.obtezo.mediaplayer.entity;

/**
 * 歌曲信息，对应数据库 tracks 表的一行。duration 以秒为单位，未知时为 null。
 * 文件路径和父路径沿用 FileInfo 的字段，所以歌曲列表可以直接当作播放列表使用。
 */
public class Track extends FileInfo {
	private String trackName;
	private String albumName;
	private String artistName;
	/**
	 * Integer rather than int, so an unknown duration stays null; unboxing that null into an int
	 * throws NullPointerException.
	 */
	private Integer duration;
	/**
	 * Primitives default to 0 when never set, so a size or bitrate of 0 cannot be told apart from
	 * a missing value.
	 */
	private long size;
	private int bitrate;
	private String extName;
	private String pinyinName;
	private String pinyinName_simple;
	private String pinyinName_album;
	private String pinyinName_artist;

	public Track() {
	}

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getParentPath() {
		return getFileParentPath();
	}

	public void setParentPath(String parentPath) {
		setFileParentPath(parentPath);
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public String getPinyinName_simple() {
		return pinyinName_simple;
	}

	public void setPinyinName_simple(String pinyinName_simple) {
		this.pinyinName_simple = pinyinName_simple;
	}

	public String getPinyinName_album() {
		return pinyinName_album;
	}

	public void setPinyinName_album(String pinyinName_album) {
		this.pinyinName_album = pinyinName_album;
	}

	public String getPinyinName_artist() {
		return pinyinName_artist;
	}

	public void setPinyinName_artist(String pinyinName_artist) {
		this.pinyinName_artist = pinyinName_artist;
	}

	/**
	 * Lists only the names, duration and file path; size, bitrate, extension, parent path and the
	 * pinyin fields are left out.
	 */
	@Override
	public String toString() {
		return "Track [trackName=" + trackName + ", albumName=" + albumName + ", artistName=" + artistName
				+ ", duration=" + duration + ", filePath=" + getFilePath() + "]";
	}
}
