package com.bratelin.ui.activity.contacts.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of contact names, for sorting and the alphabet index.
 */
public class StringHelper {

    /** The full pinyin of a name, lower case without tones; other characters stay as they are. */
    public static String getPingYin(String name) {
        if (name == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder pinyin = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return pinyin.toString();
    }

    /** The first letter of the name's pinyin in upper case, or "#" when it is not a letter. */
    public static String getHeadChar(String name) {
        String pinyin = getPingYin(name);
        if (pinyin.length() > 0) {
            char head = Character.toUpperCase(pinyin.charAt(0));
            if (head >= 'A' && head <= 'Z') {
                return String.valueOf(head);
            }
        }
        return "#";
    }
}
