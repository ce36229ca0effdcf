/*
 * Handles readbyte actions by delivering the pull_tag parameter to a ByteCallback; both dispatch
 * paths end in onDispatchWithoutView. Without a registered callback, it reflectively invokes
 * ByteCallback.a on the current activity. If that throws, it opens the style activity chosen for
 * the raw URL, passing the public parameters plus the URL as code_visit_url. A missing or
 * non-numeric pull_tag does nothing.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;

import java.lang.reflect.Method;

public class ReadBtyeNdAction extends NdAction {

	/**
	 * 收到 pull_tag 时的回调，方法名 "a" 供反射查找
	 */
	public interface ByteCallback {
		public boolean a(int tag,ActionData actionData);
	}

	/**
	 * Protected so that ReadByte18NdAction can call it directly.
	 */
	protected ByteCallback callback;

	@Override
	protected int onDispatchWithView(WebView webView, ActionData actionData, ActionHandler parseWebLink) {
		return onDispatchWithoutView(actionData, parseWebLink, false);
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler parseWebLink, boolean fromHistory)
	{
		super.onDispatchWithoutView(actionData, parseWebLink, false);

		if (actionData != null)
		{
			// The do/while(false) block lets break skip all further work when the tag is -1.
			do
			{
				int tag = NumberParser.parseIntOrDefault(actionData.getParam("pull_tag"), -1);

				if (tag == -1)
					break;

				if (callback != null)
				{// 如果有回调的情况

					callback.a(tag, actionData);

				}
				else
				{
					// 通过反射去尝试调用
					try
					{
						Method method = ByteCallback.class.getMethod("a", int.class, ActionData.class);
						if (method != null)
						{
							// Method.invoke throws IllegalArgumentException when the activity is
							// not a ByteCallback, or NullPointerException when there is no
							// activity; both land in the catch below.
							method.invoke(getActivity(), tag, actionData); // 接后执行方法
						}
					}
					catch (Exception e)
					{
						Logger.d("$$  invoke default!!!");
						// 最终实在是调不了

						Bundle bundle = NdActionDispatcher2.buildPublicParams(actionData);
						bundle.putString("code_visit_url", actionData.getRawUrl());
						AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(getActivity(), AppUtils.getStyleActivityClass(actionData.getRawUrl()), bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}
			}
			while (false);

		}
		return 0;
	}

	public void setCallback(ByteCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public String getActionName()
	{
		return "readbyte";
	}
}
