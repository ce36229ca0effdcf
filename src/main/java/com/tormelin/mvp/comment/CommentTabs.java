/*
 * Defines the three comment sort tabs as ints 0, 1 and 2 for newest, hot and writer, and builds
 * their display list.
 */
package com.tormelin.mvp.comment;

import com.tormelin.R;
import com.tormelin.ui.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentTabs {
    public static final int TAB_NEW = 0;
    public static final int TAB_HOT = TAB_NEW + 1;
    public static final int TAB_WRITER = TAB_NEW + 2;


    public static class Tab {

        public @SortType
        int type;

        public String title;
    }

    /**
     * Marker with no members or meta-annotations; it documents which ints are sort tabs but checks
     * nothing.
     */
    public @interface SortType {
    }

    /**
     * Builds a new list on each call, in the order new, hot, writer, with titles from string
     * resources.
     */
    public final static List<Tab> getTabs() {
        List<Tab> tabs = new ArrayList<>();
        Tab tab = new Tab();
        tab.type = TAB_NEW;
        tab.title = ResourceUtil.getString(R.string.book_details_coments_new);
        tabs.add(tab);

        tab = new Tab();
        tab.type = TAB_HOT;
        tab.title = ResourceUtil.getString(R.string.book_details_coments_hot);
        tabs.add(tab);

        tab = new Tab();
        tab.type = TAB_WRITER;
        tab.title = ResourceUtil.getString(R.string.book_details_coments_writer);
        tabs.add(tab);
        return tabs;
    }
}
