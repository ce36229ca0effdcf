/*
 * Static helpers for the bookshelf. They map a book path to cover files in a cover directory under
 * writable storage, derive display names and unique names, sort shelf items by the reading
 * settings, and remove books together with their bookmark, history, chapter and cover records.
 * Cover file names come from an MD5 of the lower-cased book path, so the cache file and the jpg
 * for one book differ only in extension. The guide helpers check or show the shelf wizard screens.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.database.BookShelfDbHelper;
import com.tormelin.database.BookmarkStore;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.setting.ReadSettings;
import com.tormelin.sort.BookShelfComparator;
import com.tormelin.sort.FileNameComparator;
import com.tormelin.sort.FileSizeComparator;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书架工具：封面路径、显示名、排序与删除
 */
public class BookshelfUtils {

    /**
     * 小写十六进制MD5，用作缓存文件名
     */
    public static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte is masked to 0..255 and printed as two hex digits, giving 32
                // characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, the string's hashCode is used instead, which is shorter and can be
            // negative.
            return String.valueOf(value.hashCode());
        }
    }

    /**
     * 封面目录 /covers
     */
    public static File getCoverDir() {
        File dir = new File(StorageUtils.getWritablePath("/covers"));
        if (!dir.exists()) {
            // The directory is created on demand, so callers get an existing directory unless
            // mkdirs fails.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 书籍封面位图缓存(.bpt)
     */
    public static String toCachePath(String path) {
        // Lower-casing first makes paths that differ only in case share one cache file.
        return getCoverDir().getAbsolutePath() + "/" + md5(path.toLowerCase()) + ".bpt";
    }

    /**
     * 书籍封面图片(.jpg)
     */
    public static String getCoverPath(String path) {
        // Same name as the cache file, with .jpg in place of .bpt.
        return toCachePath(path).replace(".bpt", ".jpg");
    }

    /**
     * 书籍已有的封面图片：封面目录下按路径或按书名保存的jpg，没有时为null
     */
    public static String getBookFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File cover = new File(getCoverPath(path));
        if (cover.exists()) {
            return cover.getAbsolutePath();
        }
        // Falls back to a jpg named after the book's display name, so "/books/a.txt" looks for
        // "a.jpg" in the cover directory.
        cover = new File(getCoverDir(), getShowName(new File(path).getName()) + ".jpg");
        return cover.exists() ? cover.getAbsolutePath() : null;
    }

    /**
     * 在文件名列表中找以prefix开头的文件，返回其在封面目录中的路径
     */
    public static String findFileName(String prefix, String[] names) {
        if (names != null) {
            for (String name : names) {
                // The first matching name in array order wins.
                if (name.startsWith(prefix)) {
                    return getCoverDir().getAbsolutePath() + "/" + name;
                }
            }
        }
        return null;
    }

    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 去掉扩展名的显示名，例如 "a.txt" 为 "a"
     */
    public static String getShowName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is not taken as an extension, so ".hidden" stays whole, while "a.b.txt"
        // gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 分类下不重名的名字：重名时依次加(1)、(2)...
     */
    public static String makeUniqueName(String parentPath, String name, BookShelfDbHelper db) {
        String unique = name;
        // The plain name is checked first, then suffixes are tried until the database reports no
        // match; with "x" and "x(1)" taken the result is "x(2)".
        for (int i = 1; db.existsByNameAndClass(parentPath, unique); i++) {
            unique = name + "(" + i + ")";
        }
        return unique;
    }

    /**
     * 按设置排序：0 书名，1 入架时间，2 阅读时间；文件夹按设置放在前或后
     */
    public static ArrayList<BookshelfItem> sortItems(ArrayList<BookshelfItem> items, String bookClass) {
        Comparator<Object> comparator;
        switch (ReadSettings.getInstance().getShelfSortType()) {
            case 1:
                comparator = new FileSizeComparator();
                break;
            case 2:
                comparator = new BookShelfComparator();
                break;
            default:
                comparator = new FileNameComparator();
                break;
        }
        final Comparator<Object> byType = comparator;
        // A folder placement setting of 0 gives -1, putting folders first; any other value puts
        // them last.
        final int folderSign = ReadSettings.getInstance().getFolderSiteState() == 0 ? -1 : 1;
        Collections.sort(items, new Comparator<BookshelfItem>() {
            @Override
            public int compare(BookshelfItem o1, BookshelfItem o2) {
                if (o1.isFolder() != o2.isFolder()) {
                    // A folder against a non-folder is decided by placement alone; two items of
                    // the same kind use the comparator chosen above.
                    return o1.isFolder() ? folderSign : -folderSign;
                }
                return byType.compare(o1, o2);
            }
        });
        // The given list is sorted in place and that same list is returned; bookClass is not read.
        return items;
    }

    /**
     * 可作为移动目标的文件夹
     */
    public static List<BookshelfItem> collectFolderItems(List<BookshelfItem> items, String bookClass) {
        List<BookshelfItem> folders = new ArrayList<BookshelfItem>();
        if (items != null) {
            for (BookshelfItem item : items) {
                if (item.isFolder()) {
                    folders.add(item);
                }
            }
        }
        return folders;
    }

    public static void bindBookName(BookshelfItem book, TextView textView, int width) {
        if (textView == null) {
            return;
        }
        textView.setText(LocaleHelper.localizeText(BookShelfEditPanel2.getBookTitle(book)));
        textView.setMaxWidth(width);
    }

    /**
     * 删除书籍文件及其书签、历史、章节记录和书架条目
     */
    public static void deleteBookFile(File book, BookmarkStore bookmarks, ReadingDatabase reading) {
        String path = book.getAbsolutePath();
        bookmarks.deleteFile(path);
        reading.deleteChapterRecord(path);
        ArrayList<String> paths = new ArrayList<String>();
        // History is deleted under both the stripped form and the absolute form of the path.
        paths.add(StorageUtils.stripBaseRoot(path));
        paths.add(path);
        reading.deleteHistoryByFiles(paths);
        BookshelfManager.removeItem(path, true);
        new File(toCachePath(path)).delete();
        new File(getCoverPath(path)).delete();
        // The book file is deleted last, after its records and cover files.
        book.delete();
    }

    /**
     * 从书架移除；deleteFile时连同文件(文件夹下的书一起)删除
     */
    public static void removeBookItem(BookshelfItem item, BookmarkStore bookmarks, ReadingDatabase reading, boolean deleteFile) {
        if (item.isFolder()) {
            // Children are removed first, recursively, so nested folders are emptied before the
            // folder's own entry goes.
            ArrayList<BookshelfItem> children = item.getChildren();
            if (children != null) {
                for (BookshelfItem child : children) {
                    removeBookItem(child, bookmarks, reading, deleteFile);
                }
            }
        }
        BookshelfManager.removeItem(item.path, true);
        File file = item.getFile();
        // Only real files are deleted from disk; a folder entry is just dropped from the shelf.
        if (deleteFile && file.isFile()) {
            deleteBookFile(file, bookmarks, reading);
        }
    }

    /**
     * 删除文件对应的书签与阅读记录
     */
    public static void removeFileRecord(Context context, File file) {
        String path = file.getAbsolutePath();
        DatabaseManager.getProgressDatabase().deleteFile(path);
        DatabaseManager.getShelfDatabase().deleteChapterRecord(path);
        // Unlike deleteBookFile, this keeps the jpg cover and the book file itself.
        new File(toCachePath(path)).delete();
    }

    public static boolean isGuideShown(Context context) {
        return WizardGuide.isWizardHandled(WizardGuide.WizardType.shelf);
    }

    /**
     * 升级后书架引导结束：重新读取书架数据
     */
    public static void onShelfGuideDone(Activity activity) {
        BookshelfManager.reloadCaches();
    }

    /**
     * 书架管理提示只显示一次
     */
    public static void checkShelfTip(Activity activity) {
        if (activity != null && !WizardGuide.isWizardHandled(WizardGuide.WizardType.shelf_manager)) {
            WizardGuide.showWizard(activity, WizardGuide.WizardType.shelf_manager);
        }
    }

    /**
     * 建立封面目录
     */
    public static void prepare() {
        // Called only to create the cover directory.
        getCoverDir();
    }
}
