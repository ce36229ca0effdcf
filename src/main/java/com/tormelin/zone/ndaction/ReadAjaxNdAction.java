/*
 * Parses an integer pull_tag from the action and hands it to a registered PullCallback. A missing
 * or non-numeric tag (parsed as -1) or an unset callback does nothing.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.mainutil.NumberParser;

public class ReadAjaxNdAction extends NdAction {

	public interface PullCallback{
		public boolean onPull(int tag,ActionData actionData);
	}

	private PullCallback callback;

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler parseWebLink, boolean fromHistory)
	{
		super.onDispatchWithoutView(actionData, parseWebLink, false);
		if (actionData != null)
		{
			int tag = NumberParser.parseIntOrDefault(actionData.getParam("pull_tag"), -1);
			if (tag != -1 && callback != null)
			{
				callback.onPull(tag,actionData);
			}
		}
		return 0;
	}

	public void setCallback(PullCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public String getActionName()
	{
		// This name, readbyte, is the same one ReadBtyeNdAction returns.
		return "readbyte";
	}
}
