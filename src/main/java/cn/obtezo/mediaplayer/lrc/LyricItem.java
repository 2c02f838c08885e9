/*
 * Holds one lyric line with the time span it covers, and answers whether a playback time falls
 * inside that span.
 */
package cn.obtezo.mediaplayer.lrc;

/**
 * 歌词内容的Entity类，方便存储每一个歌词和歌词对应出现的时间
 */
public class LyricItem {

	private String sentence;// 句子
	private int startTime;// 开始时间
	private int endTime;// 结束时间

	/**
	 * Starts as an empty line spanning zero to zero, so isInTime(0) is true until the times are
	 * set.
	 */
	public LyricItem() {
		sentence = "";
		startTime = 0;
		endTime = 0;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	/**
	 * 返回该时间点是否在开始结束时间内
	 * 
	 * @param time
	 * @return
	 */
	public boolean isInTime(int time) {
		// Both ends are inclusive: with start 1000 and end 2000, times 1000 and 2000 both match.
		return time >= startTime && time <= endTime;
	}

	@Override
	public String toString() {
		return "LyricItem [lyric=" + sentence + ", starTime=" + startTime
				+ ", endTime=" + endTime + "]";
	}

}
