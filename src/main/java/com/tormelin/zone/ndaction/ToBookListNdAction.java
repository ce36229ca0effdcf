/*
 * Handles the "tobooklist" action by turning the action parameters into a request URL and opening
 * StyleActivity to show it.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.style.StyleActivity;

import java.util.Map;

public class ToBookListNdAction extends NdAction
{
	/**
	 * Parameter key that carries the numeric action id; it is matched without regard to case and
	 * is never forwarded as a query parameter.
	 */
	public static final String ACTION_ID_KEY = "actionid";

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler)
	{

		super.onDispatchWithView(view, data, handler);

		if (data == null)
		{
			return -1;
		}

		try
		{
			Bundle bundle = new Bundle();
			Map<String, String> map = data.getParams();
			// A missing or non-numeric actionid throws here, and the catch below then returns -1
			// without opening anything.
			int actionID = Integer.valueOf(map.get(ACTION_ID_KEY));
			NetWriter netWriter = new NetWriter();
			// Every other parameter is appended to the writer, e.g. {actionid=5, page=2} gives
			// netWriter.url(5) with only page=2 appended.
			for (String key : map.keySet())
			{
				if (!ACTION_ID_KEY.equalsIgnoreCase(key))
				{
					netWriter.append(key, map.get(key));
				}
			}
			bundle.putString("code_visit_url", netWriter.url(actionID));
			bundle.putInt("PARAM_MODEL_CODE", 1);
			Intent intent = newIntent(data, StyleActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			return 0;
		}
		catch (Throwable e)
		{
			Logger.d(e);
			return -1;
		}
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean reportFlag)
	{
		return onDispatchWithView(null, data, handler);
	}

	@Override
	public String getActionName()
	{
		return "tobooklist";
	}
}
