/*
 * A file list entry that holds a display name and a path; its file state, type label and
 * size-and-date description are all worked out from the path. prepare computes and caches the
 * description, so calling it ahead of time lets getDescription return without reading the disk.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;

import com.tormelin.mainutil.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件列表项：名字与路径；压缩包内的章节项另记录其在包内的序号
 */
public class IconifiedFileItem {

    private String name;
    private String path;
    /**
     * Stays at -1 until setEntryIndex stores the entry's position inside an archive.
     */
    private int entryIndex = -1;
    private String description;

    public IconifiedFileItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public IconifiedFileItem(String name) {
        this(name, name);
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * 列表中显示的路径
     */
    public String getDisplayPath() {
        return path;
    }

    public boolean isFile() {
        // Checks the disk on every call, and so does getUpdateTime.
        return new File(path).isFile();
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public long getUpdateTime() {
        return new File(path).lastModified();
    }

    /**
     * 文件类型标签，例如 "TXT"
     */
    public String getFileType() {
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot: "a.tar.gz" gives "GZ", and a name without a dot gives
        // "".
        return dot >= 0 ? name.substring(dot + 1).toUpperCase() : "";
    }

    /**
     * 文件为大小与修改日期，文件夹为修改日期
     */
    public String getDescription(Context context) {
        // The description is computed on first use, and later calls reuse the cached text until
        // prepare runs again.
        if (description == null) {
            prepare(context);
        }
        return description;
    }

    /**
     * 在后台线程预先读出描述，列表显示时不再访问磁盘
     */
    public void prepare(Context context) {
        File file = new File(path);
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()));
        description = file.isFile() ? AppUtils.formatFileSize(file.length()) + "  " + date : date;
    }
}
