/*
 * Handles the "gameshare" action. It pulls share fields out of the raw action URL and hands them
 * to the share screen. When a share succeeds, it reports back to the page by running
 * h5.shareCall(1) in the WebView. The fields are stored in ShareDownUpActivity as static share
 * data before shareWithConfig starts the share for the requested target, so that order must be
 * kept.
 */
package com.tormelin.zone.ndaction;

import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.tormelin.common.ToastHelper;
import com.tormelin.share.ShareDownUpActivity;
import com.tormelin.share.ShareListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 用于游戏接口分享
 * 
 */
public class ToGameShareNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(final WebView view, ActionData data,
			ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		if (data == null)
			return -1;
		// For "ndaction:gameshare(target=a&title=b)" the prefix is removed and the final ")" is
		// cut off, leaving "target=a&title=b". A raw URL that does not start with the prefix is
		// used as it is.
		String url = data.getRawUrl();
		if (url.indexOf("ndaction:gameshare(") == 0)
			url = url.replace("ndaction:gameshare(", "");
		// The text is placed after a fixed http host and "?" so that Uri can read each name=value
		// pair as a query parameter.
		Uri uri = Uri.parse("http://www.baidu.com?"
				+ ((url.indexOf(")") == url.length() - 1) ? url.substring(0,
						url.length() - 1) : url));
		String target = Uri.decode(uri.getQueryParameter("target"));
		String title = Uri.decode(uri.getQueryParameter("title"));
		String imgUrl = Uri.decode(uri.getQueryParameter("img"));
		// The description is read from the parameter "Intro" with a capital I, because
		// getQueryParameter matches names case-sensitively.
		String desc = Uri.decode(uri.getQueryParameter("Intro"));
		String targetUrl = Uri.decode(uri.getQueryParameter("url"));
		ShareListener listeners = new ShareListener() {

			@Override
			public void onCancel(int requestCode) {
			}
			
			@Override
			public void onError(int error, Throwable e) {
				// A share error only shows the throwable's message as a short toast, and nothing
				// is reported to the page.
				ToastHelper.queueShortText(e.getMessage());
			}
			
			@Override
			public void onSuccess(int requestCode) {
				if(view == null)
					return;
				// Posting moves the script call onto the view's UI thread, which WebView methods
				// require.
				view.post(new Runnable() {
					@Override
					public void run() {
						if(view == null)
							return;
						// evaluateJavascript exists only from KitKat (API 19) on, so older devices
						// run the script as a javascript: URL through loadUrl instead.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							view.evaluateJavascript("javascript:h5.shareCall(1)", new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {

								}
							});
						} else {
							view.loadUrl("javascript:h5.shareCall(1)");
							SensorsDataAutoTrackHelper.loadUrl2(view, "javascript:h5.shareCall(1)");
						}
					}
				});
				
			}
		
			
		};
		ShareDownUpActivity.setShareData(imgUrl, desc, title, targetUrl);
		ShareDownUpActivity.shareWithConfig(getActivity(), target, listeners);
		return 0;
	}
	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean isResponseClick) {
		// Without a view the share still starts, but a successful share cannot be reported back to
		// a page.
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "gameshare";
	}

}
