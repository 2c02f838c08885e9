/*
 * Converts Chinese text to pinyin with one shared format set up once in the static initializer:
 * lowercase, no tone marks, and ü written as v. getPinyinName joins the full syllables with no
 * separator, while getSimplePinyinName keeps the first letter of each character's conversion. If
 * the format is rejected, both return what they had built so far.
 */
package cn.obtezo.mediaplayer.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
	/**
	 * Configured by the static block before either method can run; both methods read it and
	 * neither changes it.
	 */
	static HanyuPinyinOutputFormat spellFormat = null;
	static {
		spellFormat = new HanyuPinyinOutputFormat();	
		spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}
	public static String getPinyinName(String chinese){
		String pinyinName = "";  
		try {
			pinyinName = PinyinHelper.toHanyuPinyinString(chinese,spellFormat,"");
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}  
		return pinyinName;
	}
    /**
     * Converts one character at a time and keeps the first letter of each result, so two
     * characters read as "qing" and "tian" give "qt".
     */
    public static String getSimplePinyinName(String chinese) {  
        String pinyinName = "";  
        int length = chinese.length(); 
        for (int i = 0; i < length; i++) {  
            String subStr =  chinese.substring(i,i+1);
            try {
				pinyinName += PinyinHelper.toHanyuPinyinString(subStr,spellFormat,"").substring(0, 1);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
        }  

        return pinyinName;  
    } 
}
