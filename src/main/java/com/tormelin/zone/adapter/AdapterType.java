package com.tormelin.zone.adapter;

/**
 * Item types of the style rows. A form row's type holds its form style above the low 8 bits and a
 * sub type in them (0x0305: style 3, sub type 5); captions, separators, blanks and load-more rows
 * have types of their own. Each type has one creator in CreatorRegistry.
 */
public final class AdapterType {

    public static final int BLANK = 1003;
    public static final int SEPARATOR = 9997;
    public static final int FOOTER = 9998;
    public static final int CAPTION = 9999;
    public static final int CAPTION_SWITCH = 99991;
    public static final int CAPTION_TABS = 99992;

    public static final int BANNER = 1 << 8;
    public static final int WIN_AD_GDS = BANNER | 1;
    public static final int TOP_IMG = 2 << 8;
    public static final int TOP_TXT_SINGLE_LINE = 3 << 8;
    public static final int TOP_TXT_GRID = TOP_TXT_SINGLE_LINE | 1;
    public static final int TOP_TXT_CATEGORY_GRID = TOP_TXT_SINGLE_LINE | 2;
    public static final int TOP_TXT_INTRODUCE = TOP_TXT_SINGLE_LINE | 3;
    public static final int WIN_MIX = 4 << 8;
    public static final int SUGGEST_LINK = WIN_MIX | 1;
    public static final int SEARCH_SUGGEST = WIN_MIX | 2;
    public static final int WIN_MIX_SPECIAL = WIN_MIX | 3;
    public static final int WIN_MESSAGE = 5 << 8;
    /** OPT_WIDGET_BUTTON forms add the mock type of their first item. */
    public static final int OPT_WIDGET = 7 << 8;
    public static final int WIDGET_SUB_FORM = OPT_WIDGET | 1;
    public static final int WIDGET_RPRCO = OPT_WIDGET | 2;
    public static final int WIDGET_COMMENT_REWARD = OPT_WIDGET | 3;
    public static final int CAPTION_GRID = OPT_WIDGET | 4;
    public static final int RECTANGLE_GRID = OPT_WIDGET | 5;
    public static final int WIDGET_COOPERATE = OPT_WIDGET | 6;
    public static final int DETAIL_WEB = 8 << 8;
    public static final int COMMENT = 9 << 8;
    public static final int COMMENT_ACTION = COMMENT | 1;
    public static final int COMMENT_DETAIL = COMMENT | 2;
    /** Comment rows: the rows findCommentForm searches and hasVisibleFlagItem looks for. */
    public static final int FORM_CHILD = COMMENT;
    public static final int E = COMMENT;
    /** DETAIL_HERO forms add the hero area type of their first item. */
    public static final int DETAIL_HERO = 10 << 8;
    public static final int HERO_MORE_INFO = DETAIL_HERO | 1;
    public static final int HERO_GRID = DETAIL_HERO | 2;
    public static final int COMMENT_APPROVE = 16 << 8;
    public static final int MONTH_PAYMENT = 17 << 8;
    public static final int HEAD_AD = 18 << 8;
    public static final int TOP_IMG_GRID = 41 << 8;
    public static final int CATEGORY_TAG = 42 << 8;
    public static final int CATEGORY_TAG_PRIMARY = CATEGORY_TAG | 1;
    public static final int CATEGORY_TAG_SECONDARY = CATEGORY_TAG | 2;
    public static final int TAG_CELL = CATEGORY_TAG_SECONDARY;
    public static final int FOOT_TAG = 44 << 8;
    public static final int LIST_ROW = 45 << 8;
    public static final int BLANK_AFTER_ROW = 46 << 8;
    public static final int STYLE_47 = 47 << 8;
    public static final int HERO_MORE_AREA = 48 << 8;
    public static final int PLAIN_ROW = 49 << 8;
    public static final int STYLE50_SUB_FORMS = 50 << 8;
    public static final int STYLE50_EBASE = STYLE50_SUB_FORMS | 1;
    public static final int MONTH_PAYMENT_PACK = 51 << 8;
    public static final int PLAIN_GRID_ROW = 52 << 8;
    public static final int TOP_TXT_XMLY_ROW = 53 << 8;
    public static final int CATEGORY_CELL_ROW = 54 << 8;
    public static final int USER_ROW = 55 << 8;
    public static final int CARD_ROW = 56 << 8;
    public static final int STYLE57_SUB_FORM = 57 << 8;
    public static final int RANK_ROW = 58 << 8;
    public static final int IMAGE_ROW = 59 << 8;
    public static final int STYLE_60 = 60 << 8;
    public static final int HUMANISTIC_GRID = STYLE_60 | 1;
    public static final int STYLE61_SUB_FORM = 61 << 8;
    public static final int STYLE_62 = 62 << 8;
    public static final int COMMENT_SCROLL = 63 << 8;
    public static final int PLAIN_LIST_ROW = 64 << 8;
    public static final int TAG_FLOW = 66 << 8;
    public static final int SPECIAL = 67 << 8;
    public static final int STYLE_80 = 80 << 8;
    public static final int LIST_FOOTER = 81 << 8;
    public static final int TOP_TXT_XMLY = 100 << 8;
    public static final int CATEGORY_CELL_XMLY = 101 << 8;

    /** Rows without data of their own. */
    public static final int NON_BINDABLE = SEPARATOR;

    /** Grid forms whose caption keeps a gap below it. */
    public static final int GAPPED_STYLE_FIRST = TOP_IMG_GRID;
    public static final int GAPPED_STYLE_SECOND = PLAIN_GRID_ROW;
    public static final int GAPPED_STYLE_THIRD = IMAGE_ROW;

    private AdapterType() {
    }

    public static int fromFormStyle(int formStyle) {
        return formStyle << 8;
    }

    /**
     * The list view type of an item type: its place in the creator registry, 0 (the fallback row)
     * for a type without a creator.
     */
    public static int toViewType(int itemType) {
        for (int i = 0; i < CreatorRegistry.STYLE_CODES.length; i++) {
            if (CreatorRegistry.STYLE_CODES[i] == itemType)
                return i;
        }
        return 0;
    }
}
