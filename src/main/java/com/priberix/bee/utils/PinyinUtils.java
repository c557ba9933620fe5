/*
 * Converts Chinese characters one at a time into toneless lowercase pinyin through pinyin4j. A
 * single shared instance holds the output format, which the private constructor sets once, so
 * every call uses the same settings. Characters the library does not convert, such as ASCII
 * letters, are copied unchanged.
 */
package com.priberix.bee.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（小写、无声调），非汉字原样保留
 */
public class PinyinUtils {

	private static final PinyinUtils INSTANCE = new PinyinUtils();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinUtils() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the vowel ü as the letter v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static PinyinUtils getInstance() {
		return INSTANCE;
	}

	public String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				LogUtils.error("PinyinUtils", e.getMessage());
			}
			// Of a character with several readings, only the first one the library returns is
			// kept. A null or empty result, or the logged format error, keeps the character
			// itself, so "京A" becomes "jingA".
			sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
