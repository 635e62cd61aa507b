package com.obrevan.shiju.utils;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j): each Chinese character becomes its first reading in lower case without
 * tones, other characters are kept, lower-cased, so spellings compare with contains().
 */
public class CharacterParser {

	/**
	 * A shared instance. The resource set through setResource is shared too, so getSpelling reads
	 * whatever was set last.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	private String resource;

	public CharacterParser() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getSpelling() {
		return getSelling(resource);
	}

	/**
	 * An empty or missing text gives "#", the group of names that start with no letter.
	 */
	public String getSelling(String chs) {
		if (TextUtils.isEmpty(chs)) {
			return "#";
		}
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// Characters pinyin4j has no reading for give null. When a character has several
				// readings, only the first is used.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// After this exception the character is kept lower-cased, like any non-Chinese
				// one.
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(Character.toLowerCase(c));
			}
		}
		return buffer.toString();
	}
}
