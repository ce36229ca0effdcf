/*
 * For "toselectproblem" it passes the decoded action URL to the current activity's onError. This
 * happens only when that activity implements MessageContract.ErrorCallback; otherwise nothing
 * happens. It returns 0 either way.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.MessageContract;
import com.tormelin.mainutil.AppUtils;

public class ToSelectProblemNdAction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		if (getActivity() instanceof MessageContract.ErrorCallback) {
			((MessageContract.ErrorCallback) getActivity()).onError(AppUtils.decodeUrl(data.getUrl()));
		}

		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName() {
		return "toselectproblem";
	}

}
