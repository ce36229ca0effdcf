/*
 * Compares names so that purely numeric names sort by length and digits while other names follow
 * the same Chinese-aware rules as ChapterPinyinComparator. compare takes the name from a ZipEntry,
 * File or IconifiedFileItem pair, or a string form, and compareNames drops each extension before
 * comparing. Names made only of ASCII digits are ranked by length and then digit by digit; any
 * other name is compared character by character with Chinese characters ranked by the table from
 * the raw pinyin resource.
 */
package com.tormelin.sort;

import android.content.Context;

import com.tormelin.R;
import com.tormelin.browser.iconifiedText.IconifiedFileItem;
import com.tormelin.changdulib.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

public class NaturalNameComparator implements ResettableComparator<Object> {
    private static final int TABLE_SIZE = 20902;// (0x9fa5 - 0x4e00 + 1)
    /**
     * One key per character from U+4E00 to U+9FA5; null after a failed or short read, which makes
     * compare return 0 for every pair.
     */
    private short[] pinyinTable = new short[TABLE_SIZE];

    public NaturalNameComparator(Context context) {
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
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
     * 比较两个字符串的大小
     * 
     * @return 负数, str1<str2; 0, str1=str2; 正数, str1>str2
     */
    private int compareNames(String lStr, String rStr) {
        /** 某个word为null，则都为null时相等，或者null<非null */
        if (lStr == null && rStr == null)
            return 0;
        if (lStr == null && rStr != null)
            return -1;
        if (lStr != null && rStr == null)
            return 1;

        // The last dot and what follows are dropped, so "12.jpg" is compared as "12".
        int wpos1 = lStr.lastIndexOf(".");
        if (!lStr.equals("") && wpos1 != -1) {
            lStr = lStr.substring(0, wpos1);
        }

        int wpos2 = rStr.lastIndexOf(".");
        if (!rStr.equals("") && wpos2 != -1) {
            rStr = rStr.substring(0, wpos2);
        }

        /** 两个word都非null */
        int len1 = lStr.length();
        int len2 = rStr.length();

        // 如果两个都为数字，则使用自然比较
        if (isNumeric(lStr) && isNumeric(rStr)) {
            if (len1 != len2) {
                return len1 - len2;
            } else {
                // Same length: the first differing digit decides, so "07" vs "10" gives '0' - '1'
                // = -1. The case conversions leave digits unchanged.
                for (int i = 0, min = Math.min(len1, len2); i < min; i++) {
                    char left = lStr.charAt(i);
                    char right = rStr.charAt(i);
                    if (left != right) {
                        left = Character.toUpperCase(left);
                        right = Character.toUpperCase(right);
                        if (left != right) {
                            left = Character.toLowerCase(left);
                            right = Character.toLowerCase(right);
                            if (left != right) {
                                return left - right;
                            }
                        }
                    }
                }
                return len1 - len2;
            }
        }

        char ch1, ch2;
        // Names that mix digits and other characters are not split into numbers: "ch9" vs "ch10"
        // gives '9' - '1' = 8, so "ch10" sorts first.
        for (int i = 0; i < len1 && i < len2; ++i) {
            ch1 = lStr.charAt(i);
            ch2 = rStr.charAt(i);

            if (ch1 == ch2)
                continue;

            /** 都是中文，比较拼音 */
            if ((ch1 >= 0x4e00 && ch1 <= 0x9fa5) && (ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                // Equal keys drop through to the code point difference at the end of the loop.
                if (pinyinTable[ch1 - 0x4e00] > pinyinTable[ch2 - 0x4e00]) {
                    return 1;
                } else if (pinyinTable[ch1 - 0x4e00] < pinyinTable[ch2 - 0x4e00]) {
                    return -1;
                }
            }

            /** 仅一个中文，中文>非中文 */
            if ((ch1 >= 0x4e00 && ch1 <= 0x9fa5) && !(ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                return 1;
            }
            if (!(ch1 >= 0x4e00 && ch1 <= 0x9fa5) && (ch2 >= 0x4e00 && ch2 <= 0x9fa5)) {
                return -1;
            }

            /** 都是非中文，比较字符 */
            return ch1 - ch2;
        }

        // After a common prefix the shorter name sorts first.
        return len1 - len2;
    }

    /**
     * Compiles the pattern on each call; true for strings of ASCII digits and for the empty
     * string.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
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
            name1 = ((File) o1).getName();
            name2 = ((File) o2).getName();
        } else if (o1 instanceof IconifiedFileItem && o2 instanceof IconifiedFileItem) {
            name1 = ((IconifiedFileItem) o1).getName();
            name2 = ((IconifiedFileItem) o2).getName();
        } else {
            name1 = String.valueOf(o1);
            name2 = String.valueOf(o2);
        }

        return compareNames(name1, name2);
    }
}
