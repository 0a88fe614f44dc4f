/*
 * Reads or removes the EduUser that the older screens cached under one fixed key. load returns
 * whatever CacheUtil gives back for that key.
 */
package com.renvenia.cache;

import com.renvenia.bean.data.EduUser;

import net.pellato.android.duxue.common.util.CacheUtil;

/**
 * 旧版缓存的用户信息
 */
public class CacheEduUserInfo {

	private static final String KEY = "edu_user_info";

	public EduUser load() {
		return CacheUtil.loadObject(KEY, EduUser.class);
	}

	public void clear() {
		CacheUtil.removeCache(KEY);
	}
}
