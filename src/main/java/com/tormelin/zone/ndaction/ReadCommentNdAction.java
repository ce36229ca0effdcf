/*
 * Delivers the pull_tag of a readcomment action to a CommentCallback, or, with none registered,
 * reflectively calls onComment on the current activity. A missing or non-numeric tag does nothing.
 * A failed reflective call, such as on an activity that does not implement CommentCallback, is
 * only logged.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.NumberParser;

import java.lang.reflect.Method;

public class ReadCommentNdAction extends NdAction {
	
	public interface CommentCallback{
		public boolean onComment(int tag,ActionData actionData);
	}

	private CommentCallback callback;

	@Override
	protected int onDispatchWithoutView(ActionData actionData, ActionHandler parseWebLink, boolean fromHistory)
	{
		// The base method always receives fromHistory as false, whatever the caller passed.
		super.onDispatchWithoutView(actionData, parseWebLink, false);
		
		if (actionData != null)
		{
			int tag = NumberParser.parseIntOrDefault(actionData.getParam("pull_tag"), -1);
			if (tag != -1)
			{
				if (callback != null)
				{// 如果有回调的情况

					callback.onComment(tag, actionData);

				}
				else
				{
					// 通过反射去尝试调用
					try
					{
						Method method = CommentCallback.class.getMethod("onComment", int.class,ActionData.class);
						if (method != null)
						{
							method.invoke(getActivity(), tag,actionData); // 接后执行方法
						}
					}
					catch (Exception e)
					{
						Logger.d(e);
					}
				}
			}
		}
		return 0;
	}

	public void setCallback(CommentCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public String getActionName()
	{
		return "readcomment";
	}
}
