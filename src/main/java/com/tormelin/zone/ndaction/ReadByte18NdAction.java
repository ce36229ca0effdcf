/*
 * Puts an adult-content confirmation in front of readbyte handling. The readbyte18 prefix is
 * rewritten to readbyte, and the rewritten action is either dispatched at once or shown behind a
 * yes/no CustomDialog when the isShow18 flag or debug logging is on. Dispatch goes to the
 * inherited callback with the pull_tag, or to ReadBtyeNdAction's handling when no callback is set.
 * Confirming clears the isShow18 flag, so later actions skip the dialog unless debug logging is
 * on.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.Analytics;
import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.ActivityStack;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.dialog.CustomDialog;

public class ReadByte18NdAction extends ReadBtyeNdAction {

	private String byte18Prefix = "ndaction:readbyte18";
	private String bytePrefix = "ndaction:readbyte";

	ActionData pendingData;
	
	int resultCode;
	
	@Override
	protected int onDispatchWithView(WebView webView, ActionData actionData, ActionHandler parseWebLink) {

		return onDispatchWithoutView(actionData, parseWebLink, false);

	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData, final ActionHandler parseWebLink, boolean fromHistory) {
		resultCode = 0;
		
		// Replacing the readbyte18 prefix lets the base readbyte handling parse the action as its
		// own. actionData is dereferenced without a null check.
		pendingData = ActionData.parse(actionData.getRawUrl().replace(byte18Prefix, bytePrefix));

		if (AppUtils.isShow18() || AppConfig.debugLog) {

			Activity activity = this.getActivity();

			// With no attached activity, the top of the activity stack supplies the dialog's
			// context.
			if (activity == null)
				activity = ActivityStack.getInstance().top();

			CustomDialog dialog = new CustomDialog(activity, R.string.hite_humoral, R.string.readbyte_18_tip, R.string.dialog_no, R.string.dialog_yes);
			dialog.setListener(new CustomDialog.ButtonCallback() {
				@Override
				public void doButton1() {
					// 否
					Analytics.logEventWithValue(ApplicationInit.appContext, "30026", "书城_首页_18禁弹窗(点击否次数)");
				}

				@Override
				public void doButton2() {
					// 是

					if (callback != null) {
						
						// Unlike the base class, the callback receives the tag even when it is -1.
						int tag =  NumberParser.parseIntOrDefault(pendingData.getParam("pull_tag"), -1);
						callback.a(tag, pendingData);
					} else {
						resultCode = ReadByte18NdAction.super.onDispatchWithoutView(pendingData, parseWebLink, false);
					}
					AppUtils.clearIsShow18();

					Analytics.logEventWithValue(ApplicationInit.appContext, "30025", "书城_首页_18禁弹窗(点击是次数)");
				}
			});
			dialog.show();

			Analytics.logEventWithValue(ApplicationInit.appContext, "30024", "书城_首页_18禁弹窗提示次数");
		} else {
			if (callback != null) {
				int tag = NumberParser.parseIntOrDefault(pendingData.getParam("pull_tag"), -1);
				callback.a(tag, pendingData);
			} else {
				resultCode = super.onDispatchWithoutView(pendingData, parseWebLink, false);
			}

		}

		// When the dialog is shown, this returns before either button is pressed, so resultCode is
		// still the 0 set at the start.
		return resultCode;
	}

	@Override
	public String getActionName() {
		return "readbyte18";
	}
}
