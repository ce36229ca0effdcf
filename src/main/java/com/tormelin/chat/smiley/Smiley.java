/*
 * Plain record for one emoticon: its image name, the tip text written between the [ and ] tags,
 * and a file path for downloaded images, plus shared tag and paging constants.
 */
package com.tormelin.chat.smiley;

/**
 * 描述表情实体
 */
public class Smiley {

	public static final String OPEN_TAG = "[";

	public static final String CLOSE_TAG = "]";

	public static final int MAX_NAME_LENGTH = 16;

	public static final int MAX_PER_PAGE = 20;

	public String imageName;
	public long lastModified;
	public String tip;
	public String filePath;

	public static String getCloseTag() {
		return CLOSE_TAG;
	}

	public static String getOpenTag() {
		return OPEN_TAG;
	}

}
