/*
 * Handles reload for a WebView. If a handler is given and the view is tagged reload_expand under
 * reloadTagKey, it sends message 3101 to that handler; in every other case the view reloads
 * itself.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.R;

public class ReloadNdAction extends NdAction
{
	//webview上reload的tag的key
	public static int reloadTagKey = R.string.app_name;  //tagkey, 自定义key
	public static String reloadExpandTag = "reload_expand";  //对应的value。这种reload交给handler处理
	
	@Override
	public int onDispatchWithView(WebView linkView, ActionData linkTarget,ActionHandler handler) {
		super.onDispatchWithView(linkView, linkTarget,handler);
		if (handler != null)
		{
			Object reloadTag = linkView.getTag(reloadTagKey);
			if (reloadTag != null && reloadExpandTag.equals(reloadTag))
			{
				handler.sendEmptyMessage(3101);
			}else
				linkView.reload();
		} else {
			linkView.reload();
		}
		return 0;
	}

	@Override
	public String getActionName() {
		return "reload";
	}
}
