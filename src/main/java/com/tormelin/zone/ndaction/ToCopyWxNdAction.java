/*
 * Handles the "copywx" action by copying the action's url text to the clipboard and offering to
 * open the app named by WECHAT_PACKAGE. If that app has no launch intent, a "not installed" toast
 * is shown instead. The copy time is recorded in MMKV under "lastcliptime". A CopyWxDialog then
 * lets the user open the app or cancel.
 */
package com.tormelin.zone.ndaction;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.settings.MmkvHelper;

import java.util.Calendar;

public class ToCopyWxNdAction extends NdAction {

    private final String WECHAT_PACKAGE = "com.tencent.mm";

    @Override
    protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {

        super.onDispatchWithView(view, data, handler);

        // A usable Context is required: either the view's or the action's activity, with the view
        // preferred.
        if (data == null || (view == null && getActivity() == null)) {
            return -1;
        }

        String code = data.getUrl();
        Context context = view != null ? view.getContext() : getActivity();

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        // A null launch intent means the package is not installed or not launchable; in that case
        // nothing is copied and 0 is still returned.
        if (intent == null) {
            ToastHelper.queueShortText(ResourceUtil.getString(R.string.not_install_wx));
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(code);
            // The timestamp is stored in milliseconds since the epoch from Calendar.
            MmkvHelper.getDefault().putLong("lastcliptime", Calendar.getInstance().getTimeInMillis());
            // The context and intent are captured by the callback. open_wx starts the app and then
            // dismisses, cancel only dismisses, and other view ids are ignored.
            new CopyWxDialog(context,new CopyWxDialog.ClickCallback() {
                @Override
                public void onAction(View v, Dialog dialog) {
                    int id = v.getId();
                    if (id == R.id.open_wx) {
                        context.startActivity(intent);
                        dialog.dismiss();
                    } else if (id == R.id.cancel) {
                        dialog.dismiss();
                    }
                }
            });
        }
        return 0;
    }

    @Override
    protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag) {
        return onDispatchWithView(null, data, handler);
    }

    @Override
    public String getActionName() {
        return "copywx";
    }

}
