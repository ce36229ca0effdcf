/*
 * Handles the tovoiceplayer action. It reads id, type, imgurl, chapterindex and dstat from the
 * action text and, depending on type, starts RealVoiceActivity with the book, source and chapter
 * as extras. Dispatching without a view runs the same path with a null view, and the result is 0
 * in every case.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tormelin.realvoice.RealVoiceActivity;

public class ToVoicePlayer extends NdAction {
    @Override
    protected int onDispatchWithView(WebView v, ActionData actionData, ActionHandler actionHandler) {
        String url = actionData.getUrl();

        Uri uri = null;
        if (URLUtil.isNetworkUrl(url)) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse("http://www.baidu.com?" + url);
        }

        // getQueryParameter returns null for an absent key, and those nulls are still put on the
        // intent as extras.
        String bookId = uri.getQueryParameter("id");
        String type = uri.getQueryParameter("type");
        String image = uri.getQueryParameter("imgurl");
        String chapterIndex = uri.getQueryParameter("chapterindex");
        String fromId = uri.getQueryParameter("dstat");

        // Types 1 and 3 both open RealVoiceActivity, and type 3 also sets ximalayaExtra to true. Type 2 and
        // unknown types open nothing.
        if (TextUtils.equals(type, "1")) { // 真人朗读
            Activity activity = getActivity();
            Intent intent = newIntent(actionData, RealVoiceActivity.class);
            intent.putExtra(RealVoiceActivity.bookIdExtra, bookId);
            intent.putExtra(RealVoiceActivity.fromIdExtra, fromId);
            intent.putExtra(RealVoiceActivity.chaptExtra, chapterIndex);
            activity.startActivity(intent);
        } else if (TextUtils.equals(type, "2")) {
            // nothing is opened for type 2
        } else if (TextUtils.equals(type, "3")) {
            Intent intent = newIntent(actionData, RealVoiceActivity.class);
            intent.putExtra(RealVoiceActivity.fromIdExtra, fromId);
            intent.putExtra(RealVoiceActivity.bookIdExtra, bookId);
            intent.putExtra(RealVoiceActivity.ximalayaExtra, true);
            intent.putExtra(RealVoiceActivity.chaptExtra, chapterIndex);
            getActivity().startActivity(intent);
        }

        // 0 is returned even when type matched no branch and nothing was started.
        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData actionData, ActionHandler actionHandler, boolean endPage) {
        return onDispatchWithView(null, actionData, actionHandler);
    }

    @Override
    public String getActionName() {
        return "tovoiceplayer";
    }
}
