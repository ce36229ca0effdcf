/*
 * Holds the string names that callers pass to ResourceProvider lookups, grouped by resource type.
 * SkinResources resolves each name with getIdentifier against the skin package, so a constant only
 * works if the skin defines a resource with exactly that name; an absent name yields false, 0 or
 * null rather than an error.
 */
package com.tormelin.skin;

/**
 * Only static nested holders of String constants; nothing here is checked against the skin when
 * the class loads.
 */
public class SkinResourceNames {

    /**
     * Both getColor and getColorStateList look names up under the color type, so a key here may be
     * passed to either; the skin's definition decides what comes back.
     */
    public static class ColorKeys {

        public static final String searchReaderBtnColorSelector = "search_reader_btn_color_selector";

        public static final String btnTopbarTextSelector = "btn_topbar_text_selector";

        /**
         * 书城首页tab标题color state list
         */
        public static final String bookShopTitleTextSelector = "book_shop_title_text_selector";

        /**
         * hintSel and hintUnSel keep camelCase values, and getIdentifier matches names exactly, so
         * the skin's resources must be spelled the same way.
         */
        public static final String hintSel = "hintSel";

        public static final String hintUnSel = "hintUnSel";

        public static final String tabTitleStateList = "tab_title_state_list";

        /**
         * Deprecated keys still resolve like the others if the skin defines them; the annotation
         * only warns callers at compile time.
         */
        @Deprecated
        public static final String circleIndicatorTextColor = "circle_indicator_text_color";

        @Deprecated
        public static final String indicatorColor = "indicator_color";

        /**
         * Used with getColor, a missing entry yields 0, which as an ARGB int is fully transparent.
         */
        public static final String topCommonBackgroundColor = "top_common_background_color";
        public static final String uniformTopBarTitleColor = "uniform_top_bar_title_color";

        public static final String uniformRedGraySelector = "uniform_red_gray_selector";

        public static final String storeTopGroupDividerColor = "store_top_group_divider_color";

        // 签到页
        public static final String bgSignActivity = "bg_sign_activity";

    }

    /**
     * getAnimation resolves these under the anim type and loads them through SkinContextWrapper,
     * returning null when the skin lacks the name.
     */
    public static class AnimationKeys {

        //顺时针转
        public static final String rotate = "rotate";
        //逆时针转
        public static final String rotateBack = "rotate_back";

    }

    /**
     * getDrawable resolves these under the drawable type; a missing name and a NotFoundException
     * both give null, so callers must handle a null drawable.
     */
    public static class DrawableKeys {

        public static final String bookCollectLayerSelector = "book_collect_layer_selector";

        public static final String btnTopbarBackLayerSelector = "btn_topbar_back_layer_selector";

        public static final String changduTabBg = "changdu_tab_bg";

        public static final String sortStateSelector = "sort_state_selector";

        public static final String shelfMenuSelector = "shelf_menu_selector";

        @Deprecated
        public static final String shelfCircleSelected = "shelf_circle_selected";

        public static final String bgTextSelector = "bg_text_selector";

        public static final String bgTextSelectorWithoutBg = "bg_text_selector_without_bg";

        public static final String bgSegmentMiddleSelector = "bg_segment_middle_selector";

        public static final String bgSegmentLeftSelector = "bg_segment_left_selector";

        public static final String bgSegmentRightSelector = "bg_segment_right_selector";

        public static final String bgStorePageIndicator = "bg_store_page_indicator";

        /**
         * item条目背景图
         */
        public static final String bgStyle50Item = "bg_style_50_item";

        public static final String bgStyle50ItemHalf = "bg_style_50_item_half";

        public static final String shareButtonLayerSelector = "share_button_layer_selector";

        public static final String topbarBgWithoutBorder = "topbar_bg_without_border";

        public static final String topbarBg = "topbar_bg";

        public static final String topbarBgAdditionPaddingTop = "topbar_bg_addition_padding_top";

        public static final String btnTopbarEdgeSelector = "btn_topbar_edge_selector";

        public static final String btnShopSearchSelector = "btn_shop_search_selector";

        public static final String addXx = "add_xx";

        /**
         * 顶部返回箭头
         */
        public static final String btnTopbarBackSelector = "btn_topbar_back_selector";

        public static final String shelfTitleBg = "shelf_title_bg";
        public static final String searchReaderBookBtnSelector = "search_reader_book_btn_selector";

        public static final String iconSortSelector = "icon_sort_selector";

        public static final String iconSortSpecSelector = "icon_sort_spec_selector";

        public static final String userEditLineHeader = "user_edit_line_header";

        /**
         * Each tab key is looked up on its own; a skin that defines only some of them returns null
         * for the rest.
         */
        public static final String tabShelfSelector = "tab_shelf_selector";

        public static final String tabShopSelector = "tab_shop_selector";

        public static final String tabNewerSelector = "tab_newer_selector";

        public static final String tabFindSelector = "tab_find_selector";

        public static final String tabLastSelector = "tab_last_selector";

        public static final String tabWelfareSelector = "tab_welfare_selector";

        public static final String tabPersonalSelector = "tab_personal_selector";

        public static final String bookShelfBgDrawable = "book_shelf_bg_drawable";

        public static final String bgShelfMenu = "bg_shelf_menu";
        public static final String touxiangBg = "touxiang_bg";
        public static final String shelfMenuGridSelected = "shelf_menu_grid_selected";

        @Deprecated
        public static final String bookshelfPageinfoBg1 = "bookshelf_pageinfo_bg1";

        @Deprecated
        public static final String bookshelfPageinfoBg2 = "bookshelf_pageinfo_bg2";

        public static final String iconBookStoreMessageSelector = "icon_book_store_message_selector";
    }

    /**
     * getString returns null for any of these the skin does not define, not an empty string.
     */
    public static class StringKeys {

        public static final String appName = "app_name";
        public static final String darkSkin = "darkSkin";

    }

}
