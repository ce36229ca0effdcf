/*
 * Handles searchbook by passing a non-empty keyword parameter to the registered KeywordListener.
 * Null action data, an empty keyword or no listener leads to no call, and 0 is returned in every
 * case.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

/**
 * 搜索书籍的action
 */
public class SearchBookNdAction extends NdAction {
    public interface KeywordListener {
        void onKeyword(String keyword);
    }

    private KeywordListener keywordListener;

    @Override
    protected int onDispatchWithView(WebView linkView, ActionData linkTarget, ActionHandler handler) {
        super.onDispatchWithView(linkView, linkTarget, handler);
        // The base class gets the view dispatch first, then the no-view path runs with
        // bNewActivity true.
        return onDispatchWithoutView(linkTarget, handler, true);
    }

    @Override
    protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity) {
        super.onDispatchWithoutView(linkTarget, handler, bNewActivity);

        if (null != linkTarget) {
            String strKeyword = linkTarget.getParam("keyword");
            if (!TextUtils.isEmpty(strKeyword)) {
                if (keywordListener != null) {
                    keywordListener.onKeyword(strKeyword);
                }
            }
        }
        return 0;
    }

    /**
     * Must be set before dispatch for the keyword to reach anyone; each call replaces the previous
     * listener, and null clears it.
     */
    public void setKeywordListener(KeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    @Override
    public String getActionName() {
        return "searchbook";
    }
}
