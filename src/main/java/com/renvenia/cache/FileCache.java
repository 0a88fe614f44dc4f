/*
 * Builds the chat cache directory path with a trailing separator, so callers can append a file
 * name directly.
 */
package com.renvenia.cache;

import net.pellato.android.duxue.common.util.FileUtils;

import java.io.File;

/**
 * 聊天文件(语音)的缓存目录
 */
public class FileCache {

	public static String getCachePath() {
		return FileUtils.getCacheFileInDir("chat", "").getPath() + File.separator;
	}
}
