/*
 * Fetches text from the action's URL with a GET downloader and reads it as an optional message
 * plus an embedded action. When there is a message, the user confirms it in a dialog on the main
 * thread before the action runs; otherwise the action is dispatched at once. parseMessage stores
 * message and action in fields that the handler and dispatchAction read later, along with the
 * WebView saved at dispatch time. dispatchAction parses the action text, creates the matching
 * NdAction through createHandler and dispatches it with no handler.
 */
package com.tormelin.zone.ndaction;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.download.DownloadApi;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DynamicNdAction extends NdAction {
	/**
	 * The dialog is shown on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_DIALOG:
				BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(getActivity());
				dialog.setTitle(R.string.msg_title).setMessage(message)
						.setPositiveButton(R.string.common_btn_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									@SensorsDataInstrumented
									public void onClick(
											DialogInterface dialog, int which) {
										// Confirm dispatches the stored action with the saved
										// WebView, then dismisses the dialog; cancel drops the
										// action.
										dispatchAction(webView);
										dialog.dismiss();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								});

				dialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
											public void onClick(
													DialogInterface dialog,
													int which) {
						dialog.cancel();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
						});

				dialog.show();
				break;

			default:
				break;
			}
		}
	};

	private static final int MSG_SHOW_DIALOG = 4501;
	private WebView webView;

	private static final String PREFIX_MSG = "msg";
	private static final String SEPARATOR_MSG = "$$";
	private static final String PREFIX_ACTION = "action";
	private static final String SEPARATOR_VALUE = ":";
	/**
	 * These work out to 4 ("msg" plus ":") and 2 ("$$").
	 */
	private static final int MSG_PREFIX_LENGTH = PREFIX_MSG.length() + SEPARATOR_VALUE.length();
	private static final int SEPARATOR_LENGTH = SEPARATOR_MSG.length();

	private String message = null;
	private String action = null;

	@Override
	protected int onDispatchWithView(WebView webView, ActionData params,
			ActionHandler handler) {
		super.onDispatchWithView(webView, params, handler);

		this.webView = webView;
		DownloadApi api = DownloadHelper
				.getDownloader(DownloadFactory.RequestMethod.get);
		String url = params.getUrl();
		String text = api.fetchText(url, -1);
		int ret = -1;
		// An empty fetch result returns -1 and dispatches nothing; any non-empty text returns 0,
		// whatever the parse found.
		if (!TextUtils.isEmpty(text)) {
			parseMessage(text);
			if (!TextUtils.isEmpty(message)) {
				this.handler.sendEmptyMessage(MSG_SHOW_DIALOG);
			} else {
				dispatchAction(webView);
			}
			ret = 0;
		}
		return ret;
	}

	private void parseMessage(String text) {
		// For "msg:Hello$$action:x", message is "Hello" and action is "action:x". Without "$$",
		// the whole rest is the message and action stays unchanged. A separator before position 4
		// only shows the msg_error toast.
		if (text.startsWith(PREFIX_MSG)) {
			int index = text.indexOf(SEPARATOR_MSG);
			if (index < 0) {
				message = text.substring(MSG_PREFIX_LENGTH);
			} else if (index >= MSG_PREFIX_LENGTH) {
				message = text.substring(MSG_PREFIX_LENGTH, index);
				action = text.substring(index + SEPARATOR_LENGTH);
			} else {
				ToastHelper.queueShortRes(R.string.msg_error);
			}
		} else if (text.startsWith(PREFIX_ACTION)) {
			action = text;
		}
	}

	private void dispatchAction(WebView view) {
		try {
			// The "action:" prefix is passed to ActionData.parse along with the text. Any
			// Throwable, including one from a null action, is logged and swallowed.
			ActionData params = ActionData.parse(action, PREFIX_ACTION + SEPARATOR_VALUE);
			if (null != params) {
				NdAction retAction = NdAction.createHandler(getActivity(),
						params.getAction());
				if (null != retAction) {
					retAction.setActivity(getActivity());
					retAction.dispatch(view, params, null, false);
				}
			}
		} catch (Throwable e) {
			Logger.d(e);
		}
	}

	@Override
	protected int onDispatchWithoutView(ActionData params,
			ActionHandler handler, boolean useThread) {
		// The no-view path reuses the WebView flow with a null WebView, which dispatchAction
		// passes on to the nested action.
		return onDispatchWithView(null, params, handler);
	}

	@Override
	public String getActionName() {
		return "__dynamic";
	}

}
