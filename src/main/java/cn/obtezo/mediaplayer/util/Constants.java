/*
 * Shared timing constants; for example, the fourth repeat seeks 4 × 250 = 1000 ms.
 */
package cn.obtezo.mediaplayer.util;

public class Constants {
	/**
	 * 快进/快退按键长按时的重复间隔（毫秒），每次重复的跳转量按重复次数乘以此值计算
	 */
	public static final long REPEAT_INTERVAL = 250;
}
