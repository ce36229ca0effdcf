/*
 * Orders File and BookshelfItem pairs by time, newest first, and breaks ties by name with
 * FileNameComparator. Files take their time from BookshelfManager.getFileTime, shelf items from
 * addTime. Any other or mixed pair compares equal, and no state is cached, so reset does nothing.
 */
package com.tormelin.sort;

import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 按时间比较，时间较晚的在前
 * 时间相同时按名称比较
 */
public class FileSizeComparator implements ResettableComparator<Object> {
    /**
     * Name order used when two times are equal; each constructor creates it.
     */
    private FileNameComparator fallbackComparator;

    public FileSizeComparator() {
        this(StorageUtils.ensureSdcardAppDir());
    }

    public FileSizeComparator(File fileArray[])
    {
        fallbackComparator = new FileNameComparator();
    }

    @Override
    public void reset() {

    }

    public FileSizeComparator(String paths)
    {
        fallbackComparator = new FileNameComparator();
    }

    public FileSizeComparator(ArrayList<File> fileList)
    {
        fallbackComparator = new FileNameComparator();
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Null is rejected rather than ranked as oldest.
        if (object1 == null || object2 == null)
            throw new IllegalArgumentException("The file of one is null");
        long time1 = 0L;
        long time2 = 0L;
        int result;
        if (object1 instanceof File && object2 instanceof File) {
            File file1 = (File) object1;
            File file2 = (File) object2;
            time1 = BookshelfManager.getFileTime(null, file1);
            time2 = BookshelfManager.getFileTime(null, file2);
            // Later time first: 200 vs 100 returns -1, so object1 sorts ahead.
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            }
            return fallbackComparator.compare(object1, object2);
        } else if (object1 instanceof BookshelfItem && object2 instanceof BookshelfItem) {
            BookshelfItem file1 = (BookshelfItem) object1;
            BookshelfItem file2 = (BookshelfItem) object2;
            // Shelf items use the time they were added, not a time read from the file.
            time1 = file1.addTime;
            time2 = file2.addTime;
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2)
                return -1;
            return fallbackComparator.compare(object1, object2);
        } else {
            // Mixed or unknown types give 0, leaving their relative order to the sort.
            result = 0;
        }
        return result;
    }
}
