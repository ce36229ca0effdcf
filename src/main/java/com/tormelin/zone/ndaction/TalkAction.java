/*
 * Opens SamsDetailActivity for a conversation with a user. The user id, head url and nickname from
 * the link go into a MessageMetaData.Entry passed as the message_user extra. Null action data or
 * an empty raw URL returns -1 before anything starts.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.zone.personal.MessageMetaData;

/**
 * 打开与用户对话的页面
 *
 */
public class TalkAction extends NdAction
{
	@Override
	protected int onDispatchWithView(WebView linkView, ActionData linkTarget, ActionHandler handler)
	{
		super.onDispatchWithView(linkView, linkTarget, handler);
		if (linkTarget == null)
		{
			return -1;
		}
		String sJumpTo = linkTarget.getRawUrl();
		if (TextUtils.isEmpty(sJumpTo))
		{
			return -1;
		}
		MessageMetaData.Entry entry = new MessageMetaData.Entry();
		entry.uid = linkTarget.getParam("userid");
		entry.headUrl = linkTarget.getParam("headurl");
		entry.nickName = linkTarget.getParam("nick");

		try
		{
			// The source parameter is parsed into noRead; a missing or non-numeric value leaves
			// the entry's default and prints the stack trace.
			entry.noRead = Integer.valueOf(linkTarget.getParam("source"));
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		// The intent comes from newIntent, so it is built from the same action data.
		Intent i = newIntent(linkTarget, SamsDetailActivity.class);
		i.putExtra("message_user", entry);
		getActivity().startActivity(i);

		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity)
	{
		return onDispatchWithView(null, linkTarget, handler);
	}

	@Override
	public String getActionName()
	{
		return "talk";
	}
}
