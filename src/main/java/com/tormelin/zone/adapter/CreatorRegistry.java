/*
 * Pairs each adapter item type code with the creator class that builds its rows, as two parallel
 * static arrays read by index: the code at STYLE_CODES[i] belongs to CREATOR_CLASSES[i]. The class
 * holds only these two tables and cannot be instantiated, so other code reads the arrays directly.
 * Both arrays have 72 entries, indices 0 to 71. Any change has to add, remove or move an entry at
 * the same index in both, or every later code gets paired with the wrong creator. Several codes
 * share one creator class, and the four closing -1 codes are paired with EmptyCreator.
 */
package com.tormelin.zone.adapter;

import com.tormelin.zone.adapter.creator.BookCommentScrollItemCreator;
import com.tormelin.zone.adapter.creator.BookCoverCreator;
import com.tormelin.zone.adapter.creator.BookCoverItemCreator;
import com.tormelin.zone.adapter.creator.BookCoverPagerCreator;
import com.tormelin.zone.adapter.creator.BookRewardCreator;
import com.tormelin.zone.adapter.creator.CartoonTopGridCreator;
import com.tormelin.zone.adapter.creator.CategorySpecItemCreator;
import com.tormelin.zone.adapter.creator.CategoryTagItemCreator;
import com.tormelin.zone.adapter.creator.CategoryTxtCellCreator;
import com.tormelin.zone.adapter.creator.CommentApproveItemCreator;
import com.tormelin.zone.adapter.creator.CommentCaptionCreator;
import com.tormelin.zone.adapter.creator.CommentItemCreator;
import com.tormelin.zone.adapter.creator.CommentItemCreator2;
import com.tormelin.zone.adapter.creator.CommentItemCreator3;
import com.tormelin.zone.adapter.creator.DividerCreator;
import com.tormelin.zone.adapter.creator.DividerItemCreator;
import com.tormelin.zone.adapter.creator.EmptyCreator;
import com.tormelin.zone.adapter.creator.FlowerEggCreator;
import com.tormelin.zone.adapter.creator.FooterItemCreator;
import com.tormelin.zone.adapter.creator.FormStyle47Creator;
import com.tormelin.zone.adapter.creator.GridImageCreator;
import com.tormelin.zone.adapter.creator.HeroMoreAreaCreator;
import com.tormelin.zone.adapter.creator.HumanisticGridCreator;
import com.tormelin.zone.adapter.creator.LineCreator;
import com.tormelin.zone.adapter.creator.LinkUrlCreator;
import com.tormelin.zone.adapter.creator.MixCommonCreator;
import com.tormelin.zone.adapter.creator.MonthPaymentCreator;
import com.tormelin.zone.adapter.creator.NewestChapterCreator;
import com.tormelin.zone.adapter.creator.OptWidgetCooperateItemCreator;
import com.tormelin.zone.adapter.creator.RprcoRowCreator;
import com.tormelin.zone.adapter.creator.SpecialTopicItemCreator;
import com.tormelin.zone.adapter.creator.SquareImageGridCreator;
import com.tormelin.zone.adapter.creator.Style10Creator;
import com.tormelin.zone.adapter.creator.Style18Creator;
import com.tormelin.zone.adapter.creator.Style46Creator;
import com.tormelin.zone.adapter.creator.Style50Creator;
import com.tormelin.zone.adapter.creator.Style50Creator2;
import com.tormelin.zone.adapter.creator.Style56Creator;
import com.tormelin.zone.adapter.creator.Style57Creator;
import com.tormelin.zone.adapter.creator.Style58Creator;
import com.tormelin.zone.adapter.creator.Style60Creator;
import com.tormelin.zone.adapter.creator.Style61Creator;
import com.tormelin.zone.adapter.creator.Style62Creator;
import com.tormelin.zone.adapter.creator.Style64ItemCreator;
import com.tormelin.zone.adapter.creator.Style7ItemCreator;
import com.tormelin.zone.adapter.creator.Style80ItemCreator;
import com.tormelin.zone.adapter.creator.StyleHeroCreator;
import com.tormelin.zone.adapter.creator.StyleHeroCreator2;
import com.tormelin.zone.adapter.creator.TabBarCreator;
import com.tormelin.zone.adapter.creator.TagFlowCreator;
import com.tormelin.zone.adapter.creator.ThirdAdItemCreator;
import com.tormelin.zone.adapter.creator.TopBarSimpleCreator;
import com.tormelin.zone.adapter.creator.TopBarSpecCreator;
import com.tormelin.zone.adapter.creator.TopGridImageCreator;
import com.tormelin.zone.adapter.creator.TopTextCategoryCreator;
import com.tormelin.zone.adapter.creator.TopTxtCreator;
import com.tormelin.zone.adapter.creator.TopTxtMultiColCreator;
import com.tormelin.zone.adapter.creator.TopTxtXmlyCreator;
import com.tormelin.zone.adapter.creator.UserHeadCreator;
import com.tormelin.zone.adapter.creator.WebDetailCreator;
import com.tormelin.zone.adapter.creator.WinAdCreator;
import com.tormelin.zone.adapter.creator.WinMixCreator;
import com.tormelin.zone.adapter.creator.WinMixSpecialCreator;
import com.tormelin.zone.adapter.creator.WinMsgItemCreator;

/**
 * The creator of each item type, STYLE_CODES[i] built by CREATOR_CLASSES[i]. Entry 0 is the row
 * for unsupported types; unused entries hold -1.
 */
final class CreatorRegistry {

    /**
     * Position, not value, ties a code to its class, so the order here must match the class list
     * below entry by entry. Index 0 holds the literal 0 and indices 68 to 71 hold -1 rather than
     * AdapterType constants. Some pairs of codes end up with the same creator: CAPTION_GRID at 23
     * and RECTANGLE_GRID at 24 both map to SquareImageGridCreator, MONTH_PAYMENT at 34 and
     * MONTH_PAYMENT_PACK at 47 to MonthPaymentCreator, TOP_TXT_XMLY_ROW at 49 and TOP_TXT_XMLY at
     * 66 to TopTxtXmlyCreator, and CATEGORY_CELL_ROW at 50 and CATEGORY_CELL_XMLY at 67 to
     * CategoryTxtCellCreator.
     */
    static final int[] STYLE_CODES = {
            0,
            AdapterType.BLANK,
            AdapterType.SEPARATOR,
            AdapterType.FOOTER,
            AdapterType.CAPTION,
            AdapterType.CAPTION_SWITCH,
            AdapterType.CAPTION_TABS,
            AdapterType.BANNER,
            AdapterType.WIN_AD_GDS,
            AdapterType.TOP_IMG,
            AdapterType.TOP_TXT_SINGLE_LINE,
            AdapterType.TOP_TXT_GRID,
            AdapterType.TOP_TXT_CATEGORY_GRID,
            AdapterType.TOP_TXT_INTRODUCE,
            AdapterType.WIN_MIX,
            AdapterType.SUGGEST_LINK,
            AdapterType.SEARCH_SUGGEST,
            AdapterType.WIN_MIX_SPECIAL,
            AdapterType.WIN_MESSAGE,
            AdapterType.OPT_WIDGET,
            AdapterType.WIDGET_SUB_FORM,
            AdapterType.WIDGET_RPRCO,
            AdapterType.WIDGET_COMMENT_REWARD,
            AdapterType.CAPTION_GRID,
            AdapterType.RECTANGLE_GRID,
            AdapterType.WIDGET_COOPERATE,
            AdapterType.DETAIL_WEB,
            AdapterType.COMMENT,
            AdapterType.COMMENT_ACTION,
            AdapterType.COMMENT_DETAIL,
            AdapterType.DETAIL_HERO,
            AdapterType.HERO_MORE_INFO,
            AdapterType.HERO_GRID,
            AdapterType.COMMENT_APPROVE,
            AdapterType.MONTH_PAYMENT,
            AdapterType.HEAD_AD,
            AdapterType.TOP_IMG_GRID,
            AdapterType.CATEGORY_TAG_PRIMARY,
            AdapterType.CATEGORY_TAG_SECONDARY,
            AdapterType.FOOT_TAG,
            AdapterType.LIST_ROW,
            AdapterType.BLANK_AFTER_ROW,
            AdapterType.STYLE_47,
            AdapterType.HERO_MORE_AREA,
            AdapterType.PLAIN_ROW,
            AdapterType.STYLE50_SUB_FORMS,
            AdapterType.STYLE50_EBASE,
            AdapterType.MONTH_PAYMENT_PACK,
            AdapterType.PLAIN_GRID_ROW,
            AdapterType.TOP_TXT_XMLY_ROW,
            AdapterType.CATEGORY_CELL_ROW,
            AdapterType.USER_ROW,
            AdapterType.CARD_ROW,
            AdapterType.STYLE57_SUB_FORM,
            AdapterType.RANK_ROW,
            AdapterType.IMAGE_ROW,
            AdapterType.STYLE_60,
            AdapterType.HUMANISTIC_GRID,
            AdapterType.STYLE61_SUB_FORM,
            AdapterType.STYLE_62,
            AdapterType.COMMENT_SCROLL,
            AdapterType.PLAIN_LIST_ROW,
            AdapterType.TAG_FLOW,
            AdapterType.SPECIAL,
            AdapterType.STYLE_80,
            AdapterType.LIST_FOOTER,
            AdapterType.TOP_TXT_XMLY,
            AdapterType.CATEGORY_CELL_XMLY,
            -1,
            -1,
            -1,
            -1
    };

    /**
     * Typed as Class<?>, so the table names classes rather than instances, and the compiler does
     * not check that an entry is a creator at all. To trace a pairing, count positions. WIN_MIX is
     * the fifteenth code, index 14, and the fifteenth class is WinMixCreator. STYLE_80 at index 64
     * pairs with Style80ItemCreator, and LIST_FOOTER at 65 pairs with BookRewardCreator.
     * EmptyCreator appears five times, at 0 and at 68 to 71, matching the 0 and the four -1 codes.
     */
    static final Class<?>[] CREATOR_CLASSES = {
            EmptyCreator.class,
            DividerItemCreator.class,
            LineCreator.class,
            FooterItemCreator.class,
            TopBarSimpleCreator.class,
            TopBarSpecCreator.class,
            TabBarCreator.class,
            WinAdCreator.class,
            ThirdAdItemCreator.class,
            BookCoverPagerCreator.class,
            TopTxtCreator.class,
            TopTxtMultiColCreator.class,
            TopTextCategoryCreator.class,
            BookCoverItemCreator.class,
            WinMixCreator.class,
            MixCommonCreator.class,
            BookCoverCreator.class,
            WinMixSpecialCreator.class,
            WinMsgItemCreator.class,
            Style7ItemCreator.class,
            CommentCaptionCreator.class,
            RprcoRowCreator.class,
            FlowerEggCreator.class,
            SquareImageGridCreator.class,
            SquareImageGridCreator.class,
            OptWidgetCooperateItemCreator.class,
            WebDetailCreator.class,
            CommentItemCreator.class,
            CommentItemCreator2.class,
            CommentItemCreator3.class,
            StyleHeroCreator.class,
            StyleHeroCreator2.class,
            Style10Creator.class,
            CommentApproveItemCreator.class,
            MonthPaymentCreator.class,
            Style18Creator.class,
            GridImageCreator.class,
            CategorySpecItemCreator.class,
            CategoryTagItemCreator.class,
            LinkUrlCreator.class,
            SpecialTopicItemCreator.class,
            Style46Creator.class,
            FormStyle47Creator.class,
            HeroMoreAreaCreator.class,
            NewestChapterCreator.class,
            Style50Creator.class,
            Style50Creator2.class,
            MonthPaymentCreator.class,
            TopGridImageCreator.class,
            TopTxtXmlyCreator.class,
            CategoryTxtCellCreator.class,
            UserHeadCreator.class,
            Style56Creator.class,
            Style57Creator.class,
            Style58Creator.class,
            CartoonTopGridCreator.class,
            Style60Creator.class,
            HumanisticGridCreator.class,
            Style61Creator.class,
            Style62Creator.class,
            BookCommentScrollItemCreator.class,
            Style64ItemCreator.class,
            TagFlowCreator.class,
            DividerCreator.class,
            Style80ItemCreator.class,
            BookRewardCreator.class,
            TopTxtXmlyCreator.class,
            CategoryTxtCellCreator.class,
            EmptyCreator.class,
            EmptyCreator.class,
            EmptyCreator.class,
            EmptyCreator.class
    };

    /**
     * Private and empty so the class is never instantiated. The two tables are static and shared
     * by every reader. Their references are final, but as arrays their entries can still be
     * assigned by code in this package.
     */
    private CreatorRegistry() {
    }
}
