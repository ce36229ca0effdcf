/*
 * Static helpers for the search screen. They wrap search-history database calls and log failures
 * instead of throwing. They also turn history strings, portal items and bookshelf items into
 * SearchData rows tagged with integer type codes, and they open SearchActivity.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ResourceType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 搜索相关功能操作
 */
public class SearchHelper {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private SearchHelper() {

    }

    public static void clearSearchHistory() {
        // A failure is only logged, so callers cannot tell whether the history was cleared.
        try {
            DatabaseManager.getSearchHistoryDao().deleteAll();
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    public static void deleteSearchHistory(String keyword) {
        try {
            DatabaseManager.getSearchHistoryDao().deleteByContent(keyword);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * A type 0 row whose text is the localized clear-history label.
     */
    public static SearchData createClearItem() {
        return new SearchData(0, ApplicationInit.appContext.getString(R.string.clear_search_history));
    }

    /**
     * A type 1 row with empty text; padItemList appends these as filler.
     */
    public static SearchData createEmptyItem() {
        return new SearchData(1, "");
    }

    /**
     * Pads the list in place up to len and returns it, or returns a new list when given null. For
     * example, 2 items with len 5 get 3 empty rows appended, while a list already at or above len
     * is returned unchanged.
     */
    public static ArrayList<SearchData> padItemList(ArrayList<SearchData> list, int len) {
        if (null == list) {
            list = new ArrayList<SearchData>();
        }

        if (list.size() < len) {
            int featureLen = len - list.size();
            for (int i = 0; i < featureLen; ++i) {
                list.add(SearchHelper.createEmptyItem());
            }
        }
        return list;
    }

    public static String[] getSearchHints(String pre) {
        String[] items = null;
        try {
            // If the query throws, the method returns null, so callers must handle null.
            items = DatabaseManager.getSearchHistoryDao().queryContents(pre);
        } catch (Exception e) {
            Logger.d(e);
        }
        return items;
    }

    public static void saveSearchHistory(String keyword) {
        try {
            DatabaseManager.getSearchHistoryDao().save(keyword);
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    public static void startSearchActivity(Activity activity, Bundle data) {
        // A null activity does nothing, and extras are copied only when data is non-null.
        if (null != activity) {
            Intent intent = new Intent(activity, SearchActivity.class);
            if (null != data) {
                intent.putExtras(data);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null rather than an empty list for a null or empty array, and every string gets the
     * same type.
     */
    public static ArrayList<SearchData> toItemList(int type, String[] array) {
        ArrayList<SearchData> list = null;
        if (array != null && array.length > 0) {
            int len = array.length;
            list = new ArrayList<SearchData>(len);
            for (int i = 0; i < len; ++i) {
                SearchData data = new SearchData(type, array[i]);
                list.add(data);
            }
        }
        return list;
    }

    /**
     * 根据搜索界面数据构建需要显示的item列表信息
     *
     * @param earchHint          搜索提示词
     * @param recommendKeyword   搜索推荐
     * @param form               门户组件信息
     * @param portalHeaderTitle  门户组件头部标题
     * @return 如果搜索提示词，搜索推荐和门户组件都无，那么返回null
     */
    public static ArrayList<SearchData> buildSearchPageItems(String[] earchHint, String[] recommendKeyword, ProtocolData.PortalForm form, String portalHeaderTitle) {
        // form must be non-null because it is read before any check.
        ArrayList<ProtocolData.PortalItem_BaseStyle> portalItemInfos = form.dataItemList;
        // Returns null only when the portal items, hints and recommendations are all empty.
        if (portalItemInfos == null || portalItemInfos.size() <= 0) {
            if (earchHint == null || earchHint.length <= 0) {
                if (recommendKeyword == null || recommendKeyword.length <= 0) {
                    return null;
                }
            }
        }

        ArrayList<SearchData> items = new ArrayList<SearchData>();

        // 门户框头部
        SearchData portalHeaderData = new SearchData(17, portalHeaderTitle);
        items.add(portalHeaderData);

        if (portalItemInfos != null && portalItemInfos.size() > 0) {
            for (ProtocolData.PortalItem_BaseStyle portalItem : portalItemInfos) {
                SearchData data = new SearchData(4352, portalItem);
                items.add(data);
            }
        }

        // 搜索提示词
        if (null != earchHint && earchHint.length > 0) {
            for (String hint : earchHint) {
                SearchData data = new SearchData(4097, hint);
                items.add(data);
            }
        }

        // 搜索推荐
        if (null != recommendKeyword && recommendKeyword.length > 0) {
            for (String keyword : recommendKeyword) {
                SearchData data = new SearchData(4096, keyword);
                items.add(data);
            }
        }

        return items;
    }


    public static LinkedList<SearchData> buildShelfItems(List<BookshelfManager.BookshelfItem> data, String headerTitle) {
        // Null or empty data returns null; otherwise the header row comes first.
        if (null == data || data.size() <= 0)
            return null;

        LinkedList<SearchData> items = new LinkedList<SearchData>();
        // 书架头部

        SearchData headerData = new SearchData(16, headerTitle);
        items.add(headerData);

        for (BookshelfManager.BookshelfItem item : data) {
            int itemType = item.bookType;
            // The listed bookType codes map to row type 272 and bookType 5 maps to 273. Any other
            // type is skipped, so the result may hold only the header.
            if (itemType == 0 || itemType == 147149 || itemType == ResourceType.CODE_147147 ||
                    itemType == ResourceType.CODE_147148 || itemType == 250251 || itemType == 250250) {
                items.add(new SearchData(272, item));
            } else if (itemType == 5) {
                items.add(new SearchData(273, item));
            }
        }
        return items;
    }
}
