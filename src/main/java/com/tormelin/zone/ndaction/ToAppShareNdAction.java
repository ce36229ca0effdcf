/*
 * Handles the "shareto" web action by reading share fields from the action text, building a
 * length-capped share message and starting a share on the requested platform. The raw text is
 * turned into a query string, parsed with Uri, and its target, title, img, Intro and url
 * parameters are read out. The message is wrapped in a localized prefix and the app name so that
 * it fits a 130-character budget. A ShareListener reports results back to the server and shows
 * toasts on success or error.
 */
package com.tormelin.zone.ndaction;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.ShareReporter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareListener;
import com.tormelin.share.ShareUtils;

import java.util.HashMap;
import java.util.Map;

public class ToAppShareNdAction extends NdAction {

    @Override
    protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {

        // Null data returns -1 before any parsing; every other path returns 0 after the share is
        // started.
        super.onDispatchWithView(view, data, handler);

        if (data == null) {
            return -1;
        }

        String rawUrl = data.getRawUrl();

        // The "ndaction:shareto(" prefix is removed only when the text starts with it.
        if (rawUrl.indexOf("ndaction:shareto(") == 0) {
            rawUrl = rawUrl.replace("ndaction:shareto(", "");
        }

        // The closing parenthesis is dropped only when the first ')' in the text is also its last
        // character.
        if (rawUrl.indexOf(")") == rawUrl.length() - 1) {
            rawUrl = rawUrl.substring(0, rawUrl.length() - 1);
        }
        // A fixed http host and "?" are put in front so that Uri.parse treats the whole argument
        // list as a query string, e.g. "target=2&title=a" becomes readable through
        // getQueryParameter.
        rawUrl = "http://www.baidu.com?" + rawUrl;

        Uri urlUri = Uri.parse(rawUrl);

        // 分享目标
        String target = Uri.decode(urlUri.getQueryParameter("target"));

        // 分享标题
        String title = Uri.decode(urlUri.getQueryParameter("title"));

        // 分享图片
        String img = Uri.decode(urlUri.getQueryParameter("img"));

        // 分享全部内容
        String content = Uri.decode(urlUri.getQueryParameter("Intro"));

        // 分享链接
        String urlLink = Uri.decode(urlUri.getQueryParameter("url"));

        String prefix = ApplicationInit.appContext.getResources().getString(R.string.changdu_share);
        String edn = ApplicationInit.appContext.getResources().getString(R.string.app_name);

        // The content budget is 130 minus the prefix, link and app-name lengths. For example, with
        // a prefix of 4 characters, a link of 30 and an app name of 6, limit is 40 and the budget
        // is 90. A 100-character Intro is cut to 90 and ends in "···@" plus the app name, while a
        // 50-character Intro ends in "。@" plus the app name.
        int limit = prefix.length() + (urlLink == null ? 0 : urlLink.length()) + edn.length();
        String ellipsized = null;
        if (content != null) {
            int len = content.length();
            // If limit reaches 130 or more, the budget clamps to 0, so any non-empty content is
            // cut to nothing and only the prefix, the ellipsis and the app name remain.
            if (len > Math.max(0, 130 - limit)) {
                content = content.substring(0, Math.max(0, 130 - limit));
                ellipsized = prefix + content + "···@" + edn;
            }
        }
        // Null content, empty content and content within the budget all take the "。@" ending; null
        // is treated as an empty string here.
        content = ellipsized != null ? ellipsized : prefix + (content == null ? "" : content) + "。@" + edn;

        ShareListener listener = new ShareListener() {

            @Override
            public void onError(int platformCode, Throwable t) {
                ToastHelper.queueShortText(t.getMessage());
            }

            @Override
            public void onSuccess(int platformCode) {
                // For these four platform codes, success returns at once, with no server report
                // and no toast.
                switch (platformCode) {
                    case 902:
                    case 905:
                    case 907:
                    case 906:
                        return;
                }
                ShareUtils.mapPlatformCode(platformCode);
                Log.i("hello","分享成功······");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("BookId", 0);
                params.put("Type", 1);
                // The server report sends BookId 0 and Type 1. The server's errMsg is shown only
                // when resultState is 10000 and errMsg is non-empty. Every other outcome,
                // including a null result or a request error, shows the generic share_success
                // text.
                ShareReporter.sendShareResult(platformCode, params, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int requestCode, ProtocolData.BaseResponse result, DataResult foot) {
                        if (result != null && 10000 == result.resultState) {
                            if (!StringUtil.isEmpty(result.errMsg)) {
                                ToastHelper.queueShortText(result.errMsg);
                            }else {
                                ToastHelper.queueShortRes(R.string.share_success);
                            }
                        }else {
                            ToastHelper.queueShortRes(R.string.share_success);
                        }

                    }

                    @Override
                    public void onError(int requestCode, int status, DataResult body) {
                        ToastHelper.queueShortRes(R.string.share_success);
                    }

                    @Override
                    public void onException(int requestCode, int status, DataResult body, Throwable tr) {
                        DataListenerHelper.notifyException(this, requestCode, status, body, tr);
                    }
                });

            }

            @Override
            public void onCancel(int platformCode) {

            }
        };
        // The share content is handed over first, and then the share is started for the target
        // platform with the listener above.
        ShareDownUpActivity.setShareData(img, content, title, urlLink);
        ShareDownUpActivity.shareOnPlatformByCode(getActivity(), target, listener);

        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
        return onDispatchWithView(null, data, handler);
    }

    @Override
    public String getActionName() {
        return "shareto";
    }

}
