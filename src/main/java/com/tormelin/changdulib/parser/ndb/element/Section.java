/*
 * A book section with a stream offset, a type code and a page number, where page starts at -1
 * until it is assigned.
 */
package com.tormelin.changdulib.parser.ndb.element;

public class Section {
    public static final short TYPE_NONE = 0;
    public static final short TYPE_COVER_FRONT = 1;
    public static final short TYPE_COVER_BACK = 2;
    public static final short TYPE_CONTENTS = 3;
    private static final String[] LABELS = new String[]{"", "封面", "封底", "目录"};
    public int offset;
    public short type;
    public int page = -1;

    public Section() {
    }

    /**
     * Types 1 to 3 map to the labels for front cover, back cover and contents; any other value,
     * including a negative one, gets the empty label at index 0.
     */
    public String getLabel() {
        if (type >= 0 && type < LABELS.length) {
            return LABELS[type];
        }
        return LABELS[0];
    }


    /**
     * The int is narrowed to short, so values outside the short range wrap around.
     */
    public Section(int type) {
        this.type = (short) type;
    }
}
