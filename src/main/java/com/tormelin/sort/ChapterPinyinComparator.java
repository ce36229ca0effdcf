/*
 * Compares chapter or archive entry names, ranking Chinese characters by a per-character key
 * table. The constructor fills pinyinTable from the raw pinyin resource; compare takes each side's
 * entryName for ComicActivity.ArchiveEntry pairs or its string form otherwise, and comparePinyin
 * walks both names after dropping any extension. It keeps no state between calls, so reset does
 * nothing.
 */
package com.tormelin.sort;

import android.content.Context;

import com.tormelin.R;
import com.tormelin.changdulib.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChapterPinyinComparator implements ResettableComparator<Object> {
    private static final int TABLE_SIZE = 20902;// (0x9fa5 - 0x4e00 + 1)

    /**
     * One short per character from U+4E00 to U+9FA5, indexed by code point minus 0x4E00; null when
     * loading failed.
     */
    private short[] pinyinTable = new short[TABLE_SIZE];

    public ChapterPinyinComparator(Context context) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
            // readShort reads two bytes big-endian; a resource shorter than the table throws, and
            // the whole table is then discarded rather than used half filled.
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
     * @return 负数, str1<str2;  0, str1==str2;  正数, str1>str2
     */
    private int comparePinyin(String str1, String str2) {
        /** 某个word为null，则都为null时相等，或者null<非null
         *
         */
        if (str1 == null && str2 == null)
            return 0;
        if (str1 == null && str2 != null)
            return -1;
        if (str1 != null && str2 == null)
            return 1;

        // Text from the last dot on is removed, so "a.b.txt" becomes "a.b" and "a.txt" ties with
        // "a.epub".
        int word_pos1 = str1.lastIndexOf(".");
        if(!str1.equals("") && word_pos1 != -1) {
            str1 = str1.substring(0, word_pos1);
        }

        int word_pos2 = str2.lastIndexOf(".");
        if(!str2.equals("") && word_pos2 != -1) {
            str2 = str2.substring(0, word_pos2);
        }

        /** 两个word都非null
         *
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

            /** 都是中文，比较拼音
             *
             */
            if ((ch1 >= 0x4e00 && ch1 <= 0x9fa5) && (ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                // Two characters with the same key do not return here; they fall through the
                // one-side checks to the code point difference below.
                if (pinyinTable[ch1 - 0x4e00] > pinyinTable[ch2 - 0x4e00]) {
                    return 1;
                } else if (pinyinTable[ch1 - 0x4e00] < pinyinTable[ch2 - 0x4e00]) {
                    return -1;
                }
            }

            /** 仅一个中文，中文>非中文
             *
             */
            if ((ch1 >= 0x4e00 && ch1 <= 0x9fa5) && !(ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                return 1;
            }
            if (!(ch1 >= 0x4e00 && ch1 <= 0x9fa5) && (ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                return -1;
            }

            /** 都是非中文，比较字符
             *
             */
            return ch1 - ch2;
        }

        // Equal up to the shorter length: the shorter name comes first, so "ab" precedes "abc".
        return len1 - len2;
    }

    /**
     * True for ASCII digits only, and also for the empty string because the pattern allows zero
     * digits.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Without a table every pair compares equal, so a stable sort keeps the input order.
        if (pinyinTable == null)
            return 0;
        String name1, name2;
        if (o1 instanceof com.tormelin.bookread.ndb.ComicActivity.ArchiveEntry && o2 instanceof com.tormelin.bookread.ndb.ComicActivity.ArchiveEntry) {
            name1 = ((com.tormelin.bookread.ndb.ComicActivity.ArchiveEntry) o1).entryName;
            name2 = ((com.tormelin.bookread.ndb.ComicActivity.ArchiveEntry) o2).entryName;
        } else {
            // String.valueOf turns null into "null", so the null branches of comparePinyin are not
            // reached from here.
            name1 = String.valueOf(o1);
            name2 = String.valueOf(o2);
        }

        return comparePinyin(name1, name2);
    }
}
