/*
 * Builds an uppercase first-letter string, one letter per character, using pinyin4j for Chinese
 * characters.
 */
package com.lorritix.happylife.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinTool {

    /**
     * 取每个汉字拼音的首字母（大写），其他字符原样保留，如 "珠海" -> "ZH"，"A" -> "A"
     */
    public static String cn2FirstSpell(String chinese) {
        if (chinese == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : chinese.toCharArray()) {
            // Characters with code above 128 go to pinyin lookup. Others are only uppercased. A
            // character with no pinyin adds nothing.
            if (c > 128) {
                try {
                    // A character with several readings returns several strings. Only the first
                    // reading's first letter is used.
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                        builder.append(pinyins[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                builder.append(Character.toUpperCase(c));
            }
        }
        // Spaces pass through the loop unchanged, so the input " 珠海 " becomes " ZH ", and trim
        // gives "ZH".
        return builder.toString().trim();
    }
}
