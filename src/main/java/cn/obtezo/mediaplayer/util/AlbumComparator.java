/*
 * Orders albums by pinyin name, comparing raw UTF-16 char values with no locale rules, so
 * uppercase letters sort before lowercase; both names must be non-null.
 */
package cn.obtezo.mediaplayer.util;

import cn.obtezo.mediaplayer.entity.Album;

import java.util.Comparator;

/**
 * 按专辑名拼音排序：逐字符比较到较短的长度为止，前缀相同时较短者在前。
 */
public class AlbumComparator implements Comparator<Album> {

	@Override
	public int compare(Album album1, Album album2) {
		String name1 = album1.getPinyinName();
		String name2 = album2.getPinyinName();
		int count = Math.min(name1.length(), name2.length());
		for (int i = 0; i < count; i++) {
			char ch1 = name1.charAt(i);
			char ch2 = name2.charAt(i);
			if (ch1 > ch2) {
				return 1;
			} else if (ch1 < ch2) {
				return -1;
			}
		}
		// The loop ran out with no difference, so length decides: "ab" against "abc" gives
		// compare(2, 3) = -1.
		return Integer.compare(name1.length(), name2.length());
	}

}
