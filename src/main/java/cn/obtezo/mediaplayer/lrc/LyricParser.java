/*
 * The class has no instance fields, so the shared getInstance object carries no state between
 * calls. A missing or unreadable file throws IOException to the caller, and lines that do not
 * begin with a time tag add no items.
 */
package cn.obtezo.mediaplayer.lrc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 LRC 歌词文件。每行可带一个或多个时间标签 "[mm:ss.xx]"，
 * 每句的结束时间取下一句的开始时间，最后一句持续到曲末。
 */
public class LyricParser {
	private static LyricParser mLyricParser = null;
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	public static synchronized LyricParser getInstance() {
		if (mLyricParser == null) {
			mLyricParser = new LyricParser();
		}
		return mLyricParser;
	}

	public List<LyricItem> parser(String lrcPath) throws IOException {
		List<LyricItem> items = new ArrayList<LyricItem>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(lrcPath), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = TIME_TAG.matcher(line);
				List<Integer> times = new ArrayList<Integer>();
				int textStart = 0;
				// Only tags packed together from the start of the line count:
				// "[01:02.50][01:30.00]Hi" gives 62500 and 90000 ms with text "Hi", and the first
				// tag found anywhere else ends the loop.
				while (m.find() && m.start() == textStart) {
					int ms = Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000;
					if (m.group(3) != null) {
						// "xx" 为百分之一秒，"xxx" 为毫秒
						String frac = m.group(3);
						// A single digit is tenths (".5" gives 500 ms), and any digits past the
						// third are dropped.
						ms += frac.length() >= 3 ? Integer.parseInt(frac.substring(0, 3)) : Integer.parseInt(frac) * (frac.length() == 1 ? 100 : 10);
					}
					times.add(ms);
					textStart = m.end();
				}
				for (int time : times) {
					LyricItem item = new LyricItem();
					item.setStartTime(time);
					item.setSentence(line.substring(textStart).trim());
					items.add(item);
				}
			}
		} finally {
			reader.close();
		}
		Collections.sort(items, new Comparator<LyricItem>() {
			@Override
			public int compare(LyricItem a, LyricItem b) {
				// Collections.sort is stable, so lines with the same start time keep their file
				// order.
				return a.getStartTime() - b.getStartTime();
			}
		});
		for (int i = 0; i < items.size(); i++) {
			// An item's end equals the next item's start, so a time t belongs to the item with
			// start <= t < end; two equal starts give the first of them zero length.
			items.get(i).setEndTime(i + 1 < items.size() ? items.get(i + 1).getStartTime() : Integer.MAX_VALUE);
		}
		return items;
	}
}
