/*
 * Handles the webshare action. It parses share fields from the action text, builds a
 * length-limited message, stores the share data and opens the share screen for the requested
 * target. type and refresh are kept in static fields of ShareUiActivity; the success callback
 * reads these to report the share and, when refresh is set, reload an open info browser page.
 */
package com.tormelin.zone.ndaction;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.analytics.ShareReporter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareListener;
import com.tormelin.share.ShareUiActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;

import java.util.HashMap;
import java.util.Map;

public class ToWebsheraNdAction extends NdAction{

    @Override
    protected int onDispatchWithView(WebView v, ActionData actionData, ActionHandler actionHandler) {
        super.onDispatchWithView(v, actionData, actionHandler);
        if (actionData == null) {
            return -1;
        }
        String rawUrl = actionData.getRawUrl();
        // The prefix and a trailing ')' are removed so that only key=value pairs remain. The ')'
        // is cut only when its first occurrence is the last character, so
        // ndaction:webshare(title=a&url=b) becomes title=a&url=b.
        if (rawUrl.indexOf("ndaction:webshare(") == 0)
            rawUrl = rawUrl.replace("ndaction:webshare(", "");
        if(rawUrl.indexOf(")") == rawUrl.length() -1){
            rawUrl = rawUrl.substring(0,rawUrl.length() -1);
        }
        Uri uri = Uri.parse("http://www.baidu.com?" + rawUrl);
        // getQueryParameter already decodes, and Uri.decode is applied a second time to the text
        // fields, so a value encoded twice arrives as plain text; type, refresh and target are
        // decoded only once.
        String titile = Uri.decode(uri.getQueryParameter("title"));
        String img = Uri.decode(uri.getQueryParameter("img"));
        String Intro = Uri.decode(uri.getQueryParameter("Intro"));
        String url = Uri.decode(uri.getQueryParameter("url"));
        String type = uri.getQueryParameter("type");
        String refresh = uri.getQueryParameter("refresh");
        String target = uri.getQueryParameter("target");
        // These statics are shared state. onSuccess reads sourceType and sharing when the share
        // finishes, so it sees whatever the latest dispatch stored. A refresh of exactly "1" sets
        // sharing, and an absent type becomes "1".
        ShareUiActivity.sharing = TextUtils.isEmpty(refresh)?false:refresh.equals("1")?true:false;
        ShareUiActivity.sourceType = TextUtils.isEmpty(type)?"1":type;
        final int MAX_LENGTH =130;
        String tag = ApplicationInit.appContext.getResources().getString(R.string.changdu_share);
        String yunshu=ApplicationInit.appContext.getResources().getString(R.string.app_name);
        // A missing url parameter counts as zero length.
        int length = tag.length() + (url == null ? 0 : url.length()) + yunshu.length();
        String SHARE_CONTENT;
        if(Intro != null){
            // The intro may use what MAX_LENGTH leaves after the tag, url and app name. With a
            // 4-character tag, a 40-character url and a 6-character name, length is 50, so a
            // 100-character intro is cut to 80 and ends with ···@ plus the name, while one of 80
            // or fewer ends with 。@. At a length of 130 or more, any non-empty intro is cut to
            // nothing.
            if(Intro.length() > Math.max(0, MAX_LENGTH - length)){
                Intro = Intro.substring(0, Math.max(0, MAX_LENGTH - length));
                SHARE_CONTENT = tag+ Intro + "···@" + yunshu;
            } else {
                SHARE_CONTENT = tag+  Intro + "。@"+yunshu;
            }
        }else{
            SHARE_CONTENT = tag + "。@" + yunshu;
        }
        // onCancel does nothing. The result report and page reload run from onSuccess.
        ShareListener listener = new ShareListener() {

            @Override
            public void onCancel(int platform) {

            }

            @Override
            public void onError(int platform, Throwable e) {
                ToastHelper.queueShortText(e.getMessage());
            }

            @Override
            public void onSuccess(int platform) {
                Log.i("分享成功","成功······");
                Map<String,Object> parataras = new HashMap<>();
                parataras.put("BookId",0);
                parataras.put("Type",ShareUiActivity.sourceType);
                ShareReporter.sendShareResult(platform, parataras, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int protocolNo, ProtocolData.BaseResponse response, DataResult dataResult) {
                        // Only a response with resultState 10000 can show the server's errMsg or
                        // reload a page; a null response, any other state, or a transport error
                        // still shows the generic share-success toast.
                        if(response != null && 10000 == response.resultState){
                            if(!StringUtil.isEmpty(response.errMsg)){
                                ToastHelper.queueShortText(response.errMsg);
                            }else{
                                ToastHelper.queueShortRes(R.string.share_success);
                            }
                            if(ShareUiActivity.sharing){
                                // The reload applies to the activity that ActivityStack finds with
                                // type info_browser, and only if that activity is a
                                // ShowInfoBrowserActivity.
                                BaseActivity shareActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
                                    @Override
                                    public boolean test(BaseActivity baseActivity) {
                                        return baseActivity != null && baseActivity.getActivityType() == ViewType.info_browser;
                                    }
                                });
                                if(shareActivity != null && shareActivity instanceof ShowInfoBrowserActivity){
                                    ((ShowInfoBrowserActivity)shareActivity).reloadWebView();
                                }
                            }
                        }else{
                            ToastHelper.queueShortRes(R.string.share_success);
                        }
                    }

                    @Override
                    public void onError(int protocolNo, int hsCode, DataResult dataResult) {
                        ToastHelper.queueShortRes(R.string.share_success);
                    }

                    @Override
                    public void onException(int protocolNo, int hsCode, DataResult dataResult, Throwable e) {
                        DataListenerHelper.notifyException(this,protocolNo,hsCode,dataResult,e);
                    }
                });
            }
        };
        // The content is handed over through setShareData before the call that opens the share
        // screen, which itself receives only the activity, target and listener.
        ShareDownUpActivity.setShareData(img,SHARE_CONTENT,titile,url);
        ShareDownUpActivity.shareWithConfig(getActivity(), target,listener);
        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData actionData, ActionHandler actionHandler,
                                        boolean endPage) {
        return onDispatchWithView(null, actionData, actionHandler);

    }

    @Override
    public String getActionName() {
        return "webshare";
    }
}
