package com.tormelin.component.webviewcache;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * What a web page asks the app to do through the cdbridge script interface.
 */
public interface CDJsBridgeListener {
    void openWebView(JSONObject params, String url);

    void showBookDetail(JSONObject params, String bookId);

    void enableNativePullToRefresh();

    void disableNativePullToRefresh();

    void showBookList(JSONObject params, String channel, String title, String id, String type, boolean isVipArea);

    /** Returns whether the native title bar is now visible. */
    Boolean nativeTitleBarVisible(boolean visible);

    void readBook(JSONObject params, String bookId, int chapterIndex, int pageIndex);

    void closePage();

    void ndAction(JSONObject params, String ndAction);

    void pay(JSONObject params, String money, String itemId, String hwItemId);

    void paySubs(JSONObject params, String itemId, String shopItemId, String money, String hwItemId, String couponId,
                 String lastBuyItemId, String lastBuyToken, int vipUpgradeMode);

    void showPointsCenter();

    void showVipTask();

    void showRechargeVipsCard();

    void showRechargeSignCard();

    void showVipMembership();

    void showRechargeCoin();

    void showVipPayView(JSONObject params, int selectIndex);

    void showBookshelf();

    void showBookstore();

    /** Answers a request of another name; an empty or null answer sends nothing back. */
    HashMap<String, Object> unhandledJsBridgeRequest(String methodName, JSONObject params);
}
