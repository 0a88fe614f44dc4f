/*
 * Removes the user class info that the older screens cached, by deleting its fixed key through
 * CacheUtil.
 */
package com.renvenia.cache;

import net.pellato.android.duxue.common.util.CacheUtil;

/**
 * 旧版缓存的用户班级信息
 */
public class CacheEduUserClassInfo {

	private static final String KEY = "edu_user_class_info";

	public void clear() {
		CacheUtil.removeCache(KEY);
	}
}
