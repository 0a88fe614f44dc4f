/*
 * Orders contacts by screen pinyin. Equal keys tie, '@' comes before any other key and '#' after,
 * and the rest compare with String.compareTo, so uppercase sorts before lowercase.
 */
package com.renvenia.sort;

import java.util.Comparator;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 按拼音首字母排序, "@" 排最前, "#" 排最后
 */
public class PinyinComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact contact1, Contact contact2) {
		if (contact1.getScreenPinyin().equals(contact2.getScreenPinyin())) {
			return 0;
		} else if (contact1.getScreenPinyin().equals("@") || contact2.getScreenPinyin().equals("#")) {
			return -1;
		} else if (contact1.getScreenPinyin().equals("#") || contact2.getScreenPinyin().equals("@")) {
			return 1;
		}
		return contact1.getScreenPinyin().compareTo(contact2.getScreenPinyin());
	}
}
