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
        // Network URLs are parsed as they are. Other action strings get a host and '?' prefix so
        // their parameters read as a query.
        if (URLUtil.isNetworkUrl(url)) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse("http://www.baidu.com?" + url);
        }

        String bookId = uri.getQueryParameter("id");
        String type = uri.getQueryParameter("type");
        String image = uri.getQueryParameter("imgurl");
        String chapterIndex = uri.getQueryParameter("chapterindex");
        String fromId = uri.getQueryParameter("dstat");

        // Types 1 and 3 both open RealVoiceActivity, and type 3 also sets g3 to true. Type 2 and
        // unknown types open nothing.
        if (TextUtils.equals(type, "1")) { // 真人朗读
            // Requires an attached activity, since it is used without a check.
            Activity activity = getActivity();
            Intent intent = newIntent(actionData, RealVoiceActivity.class);
            intent.putExtra(RealVoiceActivity.b3, bookId);
            intent.putExtra(RealVoiceActivity.h3, fromId);
            intent.putExtra(RealVoiceActivity.i3, chapterIndex);
            activity.startActivity(intent);
        } else if (TextUtils.equals(type, "2")) {
            // nothing is opened for type 2
        } else if (TextUtils.equals(type, "3")) {
            Intent intent = newIntent(actionData, RealVoiceActivity.class);
            intent.putExtra(RealVoiceActivity.h3, fromId);
            intent.putExtra(RealVoiceActivity.b3, bookId);
            intent.putExtra(RealVoiceActivity.g3, true);
            intent.putExtra(RealVoiceActivity.i3, chapterIndex);
            getActivity().startActivity(intent);
        }

        // Returns 0 whether or not anything was opened.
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
