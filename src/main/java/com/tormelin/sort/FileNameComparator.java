/*
 * Orders files and list items by name, placing Chinese characters after other characters and
 * ranking them by a key table from the raw pinyin resource. compare pulls the name from a
 * ZipEntry, File, IconifiedFileItem or BookshelfItem pair, falling back to String.valueOf, and
 * passes both names to comparePinyin. Unlike the other name comparators here, it compares the full
 * name with its extension, folds ASCII capitals to lower case and separates Chinese characters
 * with equal keys by code point. BookShelfComparator and FileSizeComparator use it to break ties.
 */
package com.tormelin.sort;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.mainutil.AppUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

public class FileNameComparator implements ResettableComparator<Object> {
    private static final String TAG = AppUtils.wrapSimpleName(FileNameComparator.class);

    private static final int TABLE_SIZE = 20902;// (0x9fa5 - 0x4e00 + 1)

    private short[] pinyinTable = new short[TABLE_SIZE];

    /**
     * Reads the table through ApplicationInit.appContext; any exception during loading, including
     * a short resource, leaves pinyinTable null.
     */
    public FileNameComparator() {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(
                    new BufferedInputStream(ApplicationInit.appContext.getResources().openRawResource(R.raw.pinyin)));
            for (int i = 0; i < TABLE_SIZE; ++i) {
                try {
                    pinyinTable[i] = dis.readShort();
                } catch (Exception e) {
                    pinyinTable = null;
                    break;
                }
            }
        } catch (Exception e) {
            pinyinTable = null;
        } finally {
            StreamUtil.close(dis);
        }
    }

    @Override
    public void reset() {

    }

    /**
     * @return 负数, str1<str2; 0, str1==str2; 正数, str1>str2
     */
    private int comparePinyin(String str1, String str2) {
        /**
         * 两个word都非null
         */
        int len1 = str1.length();
        int len2 = str2.length();
        int len = len1 < len2 ? len1 : len2;

        char ch1, ch2;
        for (int i = 0; i < len; ++i) {
            ch1 = str1.charAt(i);
            ch2 = str2.charAt(i);

            if (ch1 == ch2)
                continue;

            /**
             * 都是中文，比较拼音
             */
            if ((ch1 >= 0x4e00 && ch1 <= 0x9fa5) && (ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                // Keys decide first; equal keys fall back to the code point difference, so two
                // distinct characters never compare equal.
                if (pinyinTable[ch1 - 0x4e00] > pinyinTable[ch2 - 0x4e00]) {
                    return 1;
                } else if (pinyinTable[ch1 - 0x4e00] < pinyinTable[ch2 - 0x4e00]) {
                    return -1;
                } else {
                    return ch1 - ch2;
                }
            }
            /**
             * 仅一个中文，中文>非中文
             */
            if ((ch1 >= 0x4e00 && ch1 <= 0x9fa5) && !(ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                // Chinese sorts after any non-Chinese character, such as Latin letters and digits.
                return 1;
            }

            if (!(ch1 >= 0x4e00 && ch1 <= 0x9fa5) && (ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                return -1;
            }
            /**
             * 大写字母按小写比较，与其自身小写比较时除外
             */
            if (ch1 >= 'A' && ch1 <= 'Z') {
                // An upper-case letter is folded unless compared with its own lower case: 'A' vs 'b'
                // compares as 'a' - 'b' = -1, but 'A' vs 'a' stays -32, so upper sorts first.
                char tmp = (char) (ch1 + ('a' - 'A'));
                if (tmp != ch2) {
                    ch1 = tmp;
                }
            }
            // The same folding for the second character, checked against the possibly folded first
            // one: 'a' vs 'B' compares 'a' - 'b' = -1.
            if (ch2 >= 'A' && ch2 <= 'Z') {
                char tmp = (char) (ch2 + ('a' - 'A'));
                if (tmp != ch1) {
                    ch2 = tmp;
                }
            }

            /**
             * 都是非中文，比较字符
             */
            return ch1 - ch2;
        }
        // After a common prefix the shorter name sorts first.
        return len1 - len2;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Without a table every pair compares equal.
        if (pinyinTable == null)
            return 0;
        String name1, name2;
        if (o1 instanceof ZipEntry && o2 instanceof ZipEntry) {
            ZipEntry zipEntry1 = (ZipEntry) o1;
            ZipEntry zipEntry2 = (ZipEntry) o2;
            name1 = zipEntry1.getName();
            name2 = zipEntry2.getName();
        } else if (o1 instanceof File && o2 instanceof File) {
            // Only the last path segment is compared, so files with the same name in different
            // folders tie.
            name1 = ((File) o1).getName();
            name2 = ((File) o2).getName();
        } else if (o1 instanceof IconifiedFileItem && o2 instanceof IconifiedFileItem) {
            name1 = ((IconifiedFileItem) o1).getName();
            name2 = ((IconifiedFileItem) o2).getName();
        } else if (o1 instanceof BookshelfItem && o2 instanceof BookshelfItem) {
            name1 = ((BookshelfItem) o1).fileName;
            name2 = ((BookshelfItem) o2).fileName;
        } else {
            // Mixed or other types compare by their string forms; a null becomes "null".
            name1 = String.valueOf(o1);
            name2 = String.valueOf(o2);
        }

        return comparePinyin(name1, name2);
    }
}
