/*
 * Converts Chinese text to pinyin through pinyin4j, using one shared format: lowercase, no tone
 * marks, and v for ü. getPinyinName gives the full spelling with no separator, and
 * getSimplePinyinName gives the first letter of each character, so 中国 gives zhongguo and zg.
 */
package cn.obtezo.mediaplayer.module.data;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    static HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
    static {
       spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
       spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
       spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }
    
    /**
     * 功能描述：汉字完整拼音
     */
    public static String getPinyinName(String source) {
        String pinyinName = "";
        try {
            pinyinName = PinyinHelper.toHanyuPinyinString(source, spellFormat, "");
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyinName;
    }
    
    /**
     * 功能描述：汉字简短拼音
     */
    public static String getSimplePinyinName(String source) {
        String pinyinName = "";
        int length = source.length();
        String temp = "";
        for (int i = 0; i < length; i++) {
            // Each character is converted on its own, so substring(0, 1) keeps only its first
            // letter. A format error is printed and that character adds nothing.
            temp = source.substring(i,i+1);
            try {
                pinyinName += PinyinHelper.toHanyuPinyinString(temp, spellFormat, "").substring(0, 1);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return pinyinName;
    }
}
