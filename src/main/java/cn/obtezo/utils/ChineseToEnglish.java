package cn.obtezo.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: Chinese characters become their (first) pinyin reading, lowercase and without tones;
 * other characters pass through unchanged. A null name gives "".
 */
public class ChineseToEnglish {
	static HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	static {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 全拼: "张三" gives "zhangsan". */
	public static String getPingYin(String src) {
		if (src == null) {
			return "";
		}
		try {
			return PinyinHelper.toHanyuPinyinString(src, format, "");
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 首字母: "张三" gives "zs"; each character gives the first letter of its pinyin. */
	public static String getPinYinFirstLetters(String src) {
		StringBuilder letters = new StringBuilder();
		if (src != null) {
			for (int i = 0; i < src.length(); i++) {
				String pinyin = getPingYin(src.substring(i, i + 1));
				if (pinyin.length() > 0) {
					letters.append(pinyin.charAt(0));
				}
			}
		}
		return letters.toString();
	}
}
