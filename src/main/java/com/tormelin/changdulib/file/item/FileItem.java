/*
 * Read-only view of one entry in a file list, except for the icon, which callers can replace
 * through setIcon.
 */
package com.tormelin.changdulib.file.item;

import android.graphics.drawable.Drawable;

/**
 * 文件列表里的一项：种类、编码、样式、图标、标题与说明。
 */
public interface FileItem {

	boolean isFile();

	int getItemKind();

	int getItemCode();

	int getItemStyle();

	String getTitle();

	String getDescription();

	Drawable getIcon();

	void setIcon(Drawable icon);

	String getListName();

	String getImagePath();
}
