/*
 * Handles viewbookinfoaction by reading type, bookid, select and booktype from the action text
 * and, after reporting an analytics event, opening a gift list for type 0 or a reward list for
 * type 1. Any other numeric type opens nothing but still returns 0; null action data or an empty
 * type returns -1.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.zone.GiftListActivity;
import com.tormelin.zone.RewardListActivity;

/**
 * @description 查看图书详情信息，包括打赏和赠送鲜花
 */
public class ViewBookInfoAction extends NdAction {

	/**
	 * As final ints with constant initializers, these are compile-time constants, which lets the
	 * switch below use them as case labels.
	 */
	private final int REWARD_TYPE = 1;
	private final int GIFT_TYPE = 0;
	private final int OTHER_TYPE = 2;

	@Override
	protected int onDispatchWithView(WebView v, ActionData actionData,
			ActionHandler actionHandler) {

		if (actionData == null) {
			return -1;
		}

		// The whole raw URL is lowercased, so parameter names match in any case, but values such
		// as the book id also reach the activities in lower case.
		String rawUrl = actionData.getRawUrl().toLowerCase();
		if (rawUrl.indexOf("ndaction:viewbookinfoaction(") == 0)
			rawUrl = rawUrl.replace("ndaction:viewbookinfoaction(", "");
		if (rawUrl.indexOf(")") == rawUrl.length() - 1) {
			rawUrl = rawUrl.substring(0, rawUrl.length() - 1);
		}
		Uri uri = Uri.parse("http://www.baidu.com?" + rawUrl);
		String type = uri.getQueryParameter("type");
		String bookId = uri.getQueryParameter("bookid");
		String selectStr = uri.getQueryParameter("select");
		// Both flags are true only for the exact value "1"; empty or absent values give false.
		boolean select = TextUtils.isEmpty(selectStr) ? false : selectStr.equals("1")? true : false;
		String bookTypeStr = uri.getQueryParameter("booktype");
		boolean isVoiceBook = TextUtils.isEmpty(bookTypeStr) ? false : (bookTypeStr.equals("1")?true:false);

		if (TextUtils.isEmpty(type)) {
			return -1;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("bookid", bookId);
		bundle.putString("PARA_BOOK_TYPE", bookTypeStr);
		intent.putExtras(bundle);
		switch (Integer.valueOf(type)) {
		// 0为鲜花
		case GIFT_TYPE:
			AnalyticsHelper.reportUmengEventWithLabel(getActivity(),
					"SJXQ-DS-001", "书籍详情-打赏排行");

			intent.setClass(getActivity(), GiftListActivity.class);
			getActivity().startActivity(intent);
			break;
		// 1为打赏
		case REWARD_TYPE:
			AnalyticsHelper.reportUmengEventWithLabel(getActivity(),
					"SJXQ-DS-001", "书籍详情-打赏排行");
			
			RewardListActivity.startWithVoice(getActivity(), bookId, select, isVoiceBook);
			break;
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData actionData,
			ActionHandler actionHandler, boolean endPage) {
		return onDispatchWithView(null, actionData, actionHandler);
	}

	@Override
	public String getActionName() {
		return "viewbookinfoaction";
	}
}
