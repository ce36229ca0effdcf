/*
 * For "tonewcomment" it runs the base dispatch, reads the "bookid" parameter and opens
 * CommentListActivity for that book. Null data returns -1 before anything starts.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import com.tormelin.comment.CommentListActivity;

public class ToNewCommentAction extends NdAction {

	@Override
	public String getActionName() {
		return "tonewcomment";
	}
	
	@Override
	protected int onDispatchWithView(WebView view,ActionData data,ActionHandler handler){
		super.onDispatchWithView(view, data, handler);
		if (data == null) return -1;
		String bookId = data.getParam("bookid");
		CommentListActivity.start(getActivity(), bookId);
		return 0;
	}


	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
