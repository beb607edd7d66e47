/*
 * Turns text into pinyin with pinyin4j one character at a time, building the full spelling and the
 * initials together; getSpelling keeps only the full spelling.
 */
package com.evritor.workform.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Chinese characters to pinyin (lower case, without tones); other characters stay as they are.
 */
public class CharacterParser {
	private static CharacterParser sInstance = new CharacterParser();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public static CharacterParser getInstance() {
		return sInstance;
	}

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Writes ü as v, e.g. 绿 gives "lv".
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Full pinyin, e.g. "阳光a" gives "yangguanga". */
	public String getSpelling(String text) {
		String[] result = getSpellingInitial(text);
		return result == null ? null : result[0];
	}

	/** {full pinyin, initials}, e.g. "阳光" gives {"yangguang", "yg"}; null for null text. */
	public String[] getSpellingInitial(String text) {
		if (text == null) {
			return null;
		}
		// An empty string gives two empty strings.
		StringBuilder spelling = new StringBuilder();
		StringBuilder initial = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				// Returns null for a character that is not Chinese; a format error is printed and
				// treated the same way.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A character with several readings takes the first one listed, and any other
			// character is lower-cased, so "阳光A" gives {"yangguanga", "yga"}.
			String word = pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toLowerCase();
			spelling.append(word);
			if (word.length() > 0) {
				initial.append(word.charAt(0));
			}
		}
		return new String[] {spelling.toString(), initial.toString()};
	}
}
