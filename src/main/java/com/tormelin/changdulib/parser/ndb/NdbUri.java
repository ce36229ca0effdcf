/*
 * Builds and parses keys shaped nd:<type>`~<id>`~<data>, where data can itself be an nd: key
 * holding page index, offset, line index and text. Static builders produce keys, and the String
 * constructor splits them back into fields, parsing numbers with defaults instead of throwing.
 * getKind and toType map the chapter and book types to kinds 1 and 2 and back; every other value
 * maps to 0.
 */
package com.tormelin.changdulib.parser.ndb;

import com.tormelin.changdulib.util.AppUtil;
import com.tormelin.changdulib.util.StringUtil;

public class NdbUri {

    public static final int TYPE_NONE = 0;

    public static final int TYPE_FILE = 1;     //文件

    public static final int TYPE_CHAPTER = 101; //章节

    public static final int TYPE_BOOK = 102;   //NDB书籍

    @Deprecated
    public static final int TYPE_LEGACY = 104;

    public static final int TYPE_SECTION = 105;

    private static final String PREFIX = "nd:";

    private static final String SEPARATOR = "`~";


    /**
     * Position fields keep their defaults (-1, or 0 for offset) unless a nested key is parsed.
     */
    private int type = 0;

    private int pageIndex = -1;

    private long id;

    private long offset;

    private int lineIndex = -1;

    private String data;

    public static String buildTypeKey(int type) {
        return PREFIX + type;

    }

    public static String buildIdKey(int type, long id) {
        return PREFIX + type + SEPARATOR + id ;
    }

    /**
     * Nests the position inside the data part: (101, 7, 3, 120, 5, "x") gives
     * nd:101`~7`~nd:3`~120`~5`~x.
     */
    public static String buildFullKey(int type, long id, int pageIndex, long offset, int lineIndex, String data) {
        String key = PREFIX + pageIndex + SEPARATOR + offset + SEPARATOR + lineIndex + SEPARATOR + data;
        return buildKey(type, id, key);
    }

    /**
     * Null data leaves off the third part, e.g. nd:102`~7.
     */
    public static String buildKey(int type, long id, String data) {
        String prefix = PREFIX + type + SEPARATOR + id ;
        if (data != null) {
            prefix = prefix + SEPARATOR + data;
        }
        return prefix;
    }

    public static String buildTypedKey(int type, String data) {
        return PREFIX + type + SEPARATOR + data;
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public long getOffset() {
        return offset;
    }

    public long getId() {
        return id;
    }

    public int getKind() {
        switch (type) {
            case NdbUri.TYPE_CHAPTER:
                return 1;
            case NdbUri.TYPE_BOOK:
                return 2;
            default:
                return 0;
        }
    }

    public int getLineIndex() {
        return lineIndex;
    }


    public String getData() {
        return data;
    }

    /**
     * Empty input keeps TYPE_NONE; text without the prefix becomes a type-1 file whose data is the
     * whole string.
     */
    public NdbUri(String origin) {
        type = TYPE_NONE;
        if (StringUtil.isEmpty(origin)) {
            return;
        }
        if (!origin.startsWith(PREFIX)) {
            this.type = 1;
            this.data = origin;
            return;
        }

        String temp = origin.substring(PREFIX.length());
        // Limit 3 keeps any further separators inside data, so a nested key survives intact; a
        // non-numeric or zero type stops parsing.
        String[] array = temp.split(SEPARATOR, 3);
        if ((array == null) || (array.length == 0)) return;
        type = AppUtil.parseIntOrDefault(array[0], 0);
        if (type == 0) {
            return;
        }
        if (array.length > 1) {
            id = AppUtil.parseLongOrDefault(array[1], 0);
        }

        if (array.length > 2) {
            data = array[2];
            if (data != null && data.startsWith(PREFIX)) {
                temp = data.substring(PREFIX.length());
                array = temp.split(SEPARATOR, 4);
                // A nested key with fewer than four parts leaves data as the whole nested text and
                // the position fields at their defaults.
                if (array.length < 4) {
                    return;
                }

                pageIndex = AppUtil.parseIntOrDefault(array[0], -1);
                offset = AppUtil.parseLongOrDefault(array[1], -1);
                lineIndex = AppUtil.parseIntOrDefault(array[2], -1);
                data = array[3];
            }
        }
    }

    public static int toType(int kind) {
        switch (kind) {
            case 1:
                return NdbUri.TYPE_CHAPTER;
            case 2:
                return NdbUri.TYPE_BOOK;
            default:
                return NdbUri.TYPE_NONE;
        }

    }

    public int getType() {
        return type;
    }

    /**
     * True for both the book and the chapter type.
     */
    public boolean isChapter() {
        return type == TYPE_BOOK || type == TYPE_CHAPTER;
    }

    /**
     * Writes only type, id and data, so parsed position fields don't appear in the result.
     */
    @Override
    public String toString() {
        return buildKey(type, id, data);
    }

    public NdbUri(int type, int id, String uri) {
        super();
        this.type = type;
        this.id = id;
        this.data = uri;
    }
}
