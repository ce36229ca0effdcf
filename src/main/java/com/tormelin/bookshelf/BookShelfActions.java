/*
 * Recognises the two placeholder shelf entries by their reserved path keys, and opens the
 * more-games web page from the shelf activity it is given.
 */
package com.tormelin.bookshelf;

import android.content.Intent;

import com.tormelin.Analytics;
import com.tormelin.AppConfig2;
import com.tormelin.common.UrlUtils;
import com.tormelin.zone.ShowInfoBrowserActivity;

public class BookShelfActions {
    private BookShelfActivity activity;

    // 游戏
    public static final String GAME_BOOK_KEY = "last_game_book!@#";

    // 添加文件
    public static final String ADD_BOOK_KEY = "last_add_book!@#";

    public BookShelfActions(BookShelfActivity mainActivity) {
        this.activity = mainActivity;
        init();
    }

    /**
     * Calls equals on the constant, so an item whose path is null yields false rather than
     * throwing.
     */
    public static boolean isGameBook(BookshelfManager.BookshelfItem item) {
        return GAME_BOOK_KEY.equals(item.path);
    }

    public static boolean isAddBook(BookshelfManager.BookshelfItem item) {
        return ADD_BOOK_KEY.equals(item.path);
    }

    private void init() {
    }

    /**
     * Logs the analytics event first, then starts the info browser with the default app number
     * signed by UrlUtils under the code_visit_url extra.
     */
    public void openMoreGames() {
        Analytics.logEventWithValue(activity, "10046", "书架_游戏_更多游戏");
        Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url",
                UrlUtils.signUrl(AppConfig2.defaultAppNo));
        activity.startActivity(intent);
    }
}
