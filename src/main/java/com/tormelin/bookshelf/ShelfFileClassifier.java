/*
 * Decides how a file found on storage is treated by returning a FileDisplayType. Checks run in a
 * fixed order: a missing file or a name-filter match gives NoNeed, an includeNames match gives
 * NoDisplayButInclude, and a directory or a name ending in one of the extensions gives
 * NeedDisplay. Anything else stays NoNeed.
 */
package com.tormelin.bookshelf;

import com.tormelin.changdulib.storage.StorageUtils;

import java.io.File;

public class ShelfFileClassifier {
    private String[] includeNames;
    private String[] extensions;
    private String[] nameFilters;

    public ShelfFileClassifier(String[] nameFilters, String[] includeNames, String[] extensions) {
        this.nameFilters = nameFilters;
        this.includeNames = includeNames;
        this.extensions = extensions;
    }

    public FileDisplayType classify(File file) {
        FileDisplayType result = FileDisplayType.NoNeed;//最终扩展过滤文件的过滤类型
        if ((file == null) || (!file.exists()))//无效不处理
            return result;
        String name = file.getName();
        String parent = file.getParent();
        StorageUtils.ensureSdcardAppDir();
        int i;
        int j;
        // The readme_v…txt test sits inside this loop, so it applies only when nameFilters is
        // non-empty; README_V2.TXT then gives NoNeed because names are lower-cased before the
        // test.
        if ((this.nameFilters != null) && (this.nameFilters.length > 0)) {
            for (i = 0; i < this.nameFilters.length; i++) {
                result = FileDisplayType.NoNeed;//过滤文件列表过滤优先级高
                if (((parent != null) && (name.equalsIgnoreCase(this.nameFilters[i]))) || ((name.toLowerCase().startsWith("readme_v")) && (name.toLowerCase().endsWith(".txt"))))
                    //不需要展示的话,就直接返回
                    return result;
            }
        }
        //在被划入白名单里面
        if ((this.includeNames != null) && (this.includeNames.length > 0)) {
            for (i = 0; i < this.includeNames.length; i++) {
                //不需要展示,但是加入白名单
                if (name.equalsIgnoreCase(this.includeNames[i]))
                    return FileDisplayType.NoDisplayButInclude;
            }
        }

        // A directory is marked for display here, but the extension loop below may still return
        // the same value earlier.
        if (file.isDirectory())//看是文件夹,或者是需要的
            result = FileDisplayType.NeedDisplay;

        if ((this.extensions != null) && (this.extensions.length > 0)) {
            j = this.extensions.length;
            for (i = 0; i < j; i++) {
                String extension = this.extensions[i];
                // The name is lower-cased but the extension is not, so upper-case entries never
                // match.
                if (name.toLowerCase().endsWith(extension)) {
                    return FileDisplayType.NeedDisplay;
                }
            }
        }
        return result;
    }

    public static enum FileDisplayType {
        NoNeed, NeedDisplay, NoDisplayButInclude;
    }
}
