/*
 * Handles the visit action by taking the URL inside the action's brackets, signing it and
 * appending a resolution. It then loads the URL in the current WebView when the activity is a
 * BaseBrowserActivity, or opens it through AppUtils.startChangduActivity otherwise.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.BaseBrowserActivity;
import com.tormelin.common.UrlActions;
import com.tormelin.common.UrlUtils;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class VisitNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView v, ActionData actionData,
			ActionHandler actionHandler) {
		super.onDispatchWithView(v, actionData, actionHandler);

		String url = actionData.getUrl();
		url = UrlActions.extractBracketContent(url);
		if (!TextUtils.isEmpty(url))
			url = AppUtils.appendResolution(UrlUtils.signUrlLegacy(getActivity(), url));
		// onDispatchWithoutView passes a null view, so that path always takes this first branch;
		// an empty extracted URL is passed on unsigned.
		if (v == null || !(getActivity() instanceof BaseBrowserActivity)) {
			AppUtils.startChangduActivity(getActivity(), url);
		} else {
			v.loadUrl(url);
			SensorsDataAutoTrackHelper.loadUrl2(v,url);
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData,
			ActionHandler actionHandler, boolean endPage) {
		return onDispatchWithView(null, actionData, actionHandler);
	}

	@Override
	public String getActionName() {
		return "visit";
	}
}
