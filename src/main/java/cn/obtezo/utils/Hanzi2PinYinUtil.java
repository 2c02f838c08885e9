/*
 * Converts text to lowercase pinyin using HanziToPinyin3 tokens, and builds initials by running
 * that conversion on one character at a time. A token of type 2 adds its target and any other
 * token adds its source, so text that needs no conversion is kept as it is, only lowercased.
 */
package cn.obtezo.utils;

import java.util.ArrayList;

//汉字转拼音
public class Hanzi2PinYinUtil {
    /**
     * 汉字转拼音
     *
     * @param chinese 汉字
     * @return 拼音
     */
    public static String getPinYin(String chinese) {
        ArrayList<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance().get(chinese);
        StringBuilder sb = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin3.Token token : tokens) {
                // Only type 2 tokens carry a converted form in target; for all other tokens the
                // original source text is copied.
                if (2 == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    /**
     * 汉字转拼首字母
     *
     * @param chinese 汉字
     * @return 拼音首字母
     */
    public static String getFirstChar(String chinese) {
        if (chinese == null || chinese.isEmpty())
            return "";
        String pyString = "";
        // Each character is converted on its own and only the first letter of its result is kept,
        // so pinyin "bei" and "jing" give "bj"; a character whose result is empty adds nothing.
        for (int j = 0; j < chinese.length(); j++) {
            //提取汉字的首字母
            String pinYin = getPinYin("" + chinese.charAt(j));
            if (pinYin != null && !pinYin.isEmpty())
                pyString += pinYin.charAt(0);
        }
        return pyString;
    }
}
