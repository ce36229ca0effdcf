/*
 * An immutable pair of a display name and a path for one entry in the picture browsing list.
 */
package com.tormelin.browser.iconifiedText;

/**
 * 图片浏览列表项：名字与路径
 */
public class IconifiedTextItem {

    private final String name;
    private final String path;

    public IconifiedTextItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
