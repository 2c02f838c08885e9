package cn.obtezo.utils;

import cn.obtezo.mediaplayer.module.data.PinyinUtils;

/**
 * 汉字转拼音 for the phone book, on the media library's PinyinUtils: Chinese characters become their
 * (first) pinyin reading, lowercase and without tones; other characters pass through unchanged.
 * A null name gives "".
 */
public class ChineseToEnglish {

	/** 全拼: "张三" gives "zhangsan". */
	public static String getPingYin(String src) {
		return src == null ? "" : PinyinUtils.getPinyinName(src);
	}

	/** 首字母: "张三" gives "zs"; each character gives the first letter of its pinyin. */
	public static String getPinYinFirstLetters(String src) {
		StringBuilder letters = new StringBuilder();
		if (src != null) {
			for (int i = 0; i < src.length(); i++) {
				// One character at a time, so each letter comes from that character's own reading.
				String pinyin = getPingYin(src.substring(i, i + 1));
				// A character whose reading is empty adds no letter.
				if (pinyin.length() > 0) {
					letters.append(pinyin.charAt(0));
				}
			}
		}
		return letters.toString();
	}
}
