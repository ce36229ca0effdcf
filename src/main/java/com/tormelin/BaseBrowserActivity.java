/*
 * Base for browser screens. It reads the target URL and display flags from the launching Intent,
 * or after recreation from the saved Bundle. Subclasses supply the layout id and the ndaction
 * handler and may override initView, which runs right after setContentView. An exception from
 * initView is logged and the activity finishes. Launchers must use these key constants;
 * ApplicationInit, for example, passes code_visit_url with need_to_append_sessionid set to false.
 */
package com.tormelin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.LayoutRes;

import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.ndaction.ActionHandler;

@SuppressLint("NewApi")
public abstract class BaseBrowserActivity extends BaseActivity {

    public static final String CODE_VISIT_URL = "code_visit_url";
    public static final String CAN_COPY = "cancopy";

    public static final String CODE_STATE_ZONE = "code_state_zone";

    public static final String CODE_TEXT_SEARCH = "code_text_search";

    public static final String SLIDE_TO_EXIT = "slide_to_exit";

    public static final String LAYOUT_TO_REFRESH_ENABLE = "layout_to_refresh_enable";

    public static final String SHOW_USER_INFO = "ShowUserInfo";

    public static final int REQUEST_CODE = 4;

    public static final int DELAY_MILLIS = 1000;

    /** POST提问的action **/
    public static final String POST_QUESTION_ACTION = "NewResComment.ashx?action=postquestion";

    /** POST打赏的action **/
    public static final String POST_REWARD_COMMENT_ACTION = "action=postrewardcomment";

    /**
     * Set in onCreate, from saved state when the activity is recreated, otherwise from the
     * CODE_VISIT_URL extra. It may be null.
     */
    protected String visitUrl;

    public static final String LAST_URL = "last_url";
    public static final String LAST_BUTTON = "last_button";
    public static final String LAST_SESSION_ID = "last_settion_id";

    public static final String LAST_SELECT_INDEX = "last_select_index";


    /**
     * 从书城过来
     */
    public static final String FROM_BOOK_SHOP = "from_book_shop";

    public static final String CODE_WEB_EMBED = "code_web_embed";

    /** 是否是从书城过来的 **/
    public static final String FROM_BOOK_STORE = "from_book_store";
    /** 是否是从书架过来的 */
    public static final String FROM_BOOK_SHELF = "from_book_shelf";

    /** 是否要搜索本书 **/
    public static final String SEARCH_BOOK = "search_book";


    public boolean webEmbed = false;

    public boolean fromBookShop = false;
    public boolean fromBookShelf = false;

    /**
     * Defaults to true in onCreate when the key is absent from both the saved state and the
     * intent.
     */
    protected boolean canCopy = false;

    protected boolean slideToExit = true;

    /**
     * Becomes true whenever the intent has extras but lacks this key. It stays false only when
     * there are no extras at all.
     */
    protected boolean layoutToRefreshEnable = false;

    /**
     * 是否在URL后面追加session id，默认追加
     */
    public static final String NEED_TO_APPEND_SESSION_ID = "need_to_append_sessionid";
    protected String visitUrl(){
        return visitUrl;
    }

    protected Bundle intentExtras;


    /**
     * Read from saved state when the activity is recreated, otherwise from the intent. It defaults
     * to true when the key is missing.
     */
    protected boolean appendSessionId = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        intentExtras = intent.getExtras();

        // Slide and refresh flags are read only when the intent has extras. Both default to true
        // when their keys are missing.
        if (intentExtras != null) {
            slideToExit = intentExtras.getBoolean(SLIDE_TO_EXIT, true);
            layoutToRefreshEnable = intentExtras.getBoolean(LAYOUT_TO_REFRESH_ENABLE, true);
        }

        this.webEmbed = this.getIntent().getBooleanExtra(CODE_WEB_EMBED, false);
        this.fromBookShop = this.getIntent().getBooleanExtra(FROM_BOOK_SHOP, false);
        this.fromBookShelf = this.getIntent().getBooleanExtra(FROM_BOOK_SHELF, false);
        // After recreation the URL is read from LAST_URL, not CODE_VISIT_URL. A missing LAST_URL
        // therefore leaves visitUrl null even when the intent still carries a URL.
        if (savedInstanceState != null) {
            visitUrl = savedInstanceState.getString(LAST_URL);
            canCopy = savedInstanceState.getBoolean(CAN_COPY, true);
            appendSessionId = savedInstanceState.getBoolean(NEED_TO_APPEND_SESSION_ID, true);
        } else {
            visitUrl = intent.getStringExtra(CODE_VISIT_URL);
            canCopy = intent.getBooleanExtra(CAN_COPY, true);
            appendSessionId = intent.getBooleanExtra(NEED_TO_APPEND_SESSION_ID, true);
        }

        // The URL is lowercased first, so any casing of "readeract" anywhere in it sends the
        // party_activity event.
        if (visitUrl != null && visitUrl.toLowerCase().contains("readeract")) {
            AnalyticsRegistry.getAnalytics().onEvent(this, "party_activity", null);
        }

        int layoutId = getLayoutId();

        setContentView(layoutId);

        // Any Throwable from a subclass's initView is logged and closes the screen instead of
        // crashing.
        try {
            initView();
        } catch (Throwable e) {
            Logger.logException(e);
            finish();
        }
    }

    /**
     * Matches by prefix, so the bundled error page with a query or fragment still counts. A null
     * or empty URL returns false.
     */
    protected boolean isNetConnectErrorUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("file:///android_asset/NetConnectError.htm");
    }

    public abstract ActionHandler getNdActionHandler();

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initView() {

    }

    @Override
    protected boolean useDynamicResource() {
        return false;
    }
}
