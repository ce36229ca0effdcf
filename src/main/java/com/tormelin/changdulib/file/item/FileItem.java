package com.tormelin.changdulib.file.item;

import android.graphics.drawable.Drawable;

/**
 * 书签、笔记、阅读记录等列表项的共同接口
 */
public interface FileItem {

    boolean isFile();

    int getItemKind();

    int getItemCode();

    int getItemStyle();

    String getListName();

    String getDescription();

    Drawable getIcon();

    void setIcon(Drawable icon);

    String getTitle();

    String getImagePath();
}
