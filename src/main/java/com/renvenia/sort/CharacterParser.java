/*
 * Builds pinyin sort keys, one char out for each char in. toInitial lowercases ASCII and encodes
 * anything else as GB2312. It then finds the range in LETTER_STARTS that holds the two-byte code.
 * A char with no two-byte code, or outside every range, stays as it is.
 */
package com.renvenia.sort;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母(用于按拼音排序)。按 GB2312 一级汉字的编码区间查表, 一级汉字按拼音排列;
 * 字母保留为小写, 其他字符原样保留
 */
public class CharacterParser {

	/** 各字母第一个汉字的 GB2312 编码 */
	private static final int[] LETTER_STARTS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614,
			48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980,
			53689, 54481, 55290};
	private static final char[] LETTERS = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	private char toInitial(char ch) {
		if (ch < 128) {
			return Character.toLowerCase(ch);
		}
		byte[] bytes = String.valueOf(ch).getBytes(Charset.forName("GB2312"));
		if (bytes.length < 2) {
			return ch;
		}
		// The two bytes form one code, e.g. 0xB0 0xA1 gives 176 * 256 + 161 = 45217, the first
		// start, so the result is 'a'.
		int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
		// LETTER_STARTS has one more entry than LETTERS, so i + 1 stays in range and the last
		// entry only closes the 'z' range.
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[i + 1]) {
				return LETTERS[i];
			}
		}
		return ch;
	}

	/**
	 * 每个汉字取拼音首字母, 如 "张三" 得 "zs"
	 */
	public String toPinyin(String text) {
		StringBuilder builder = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				builder.append(toInitial(text.charAt(i)));
			}
		}
		return builder.toString();
	}
}
