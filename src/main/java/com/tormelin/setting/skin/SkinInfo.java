package com.tormelin.setting.skin;

/**
 * A skin installed in storage and the folder that holds its files.
 */
public class SkinInfo {
	public String name;
	public String folder;
}
