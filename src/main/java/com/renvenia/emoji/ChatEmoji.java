/*
 * Holds one emoji's image resource id, bracketed text code and image name, each filled through its
 * own setter.
 */
package com.renvenia.emoji;

/**
 * 表情
 */
public class ChatEmoji {

	/** 表情图片资源 id */
	private int id;
	/** 表情文字, 如 [微笑] */
	private String character;
	/** 表情图片名 */
	private String faceName;

	public void setId(int id) {
		this.id = id;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
}
