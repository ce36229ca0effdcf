/*
 * Base class for chapter-purchase bottom popups, giving them a shared formatter for the coin
 * balance label and a way to show the signed-in user's avatar and VIP frame.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

/**
 * 按章购买提示窗口基类
 */
abstract public class BuyDialogBase<VH extends BottomPopup.BottomPopupHolder> extends BottomPopup<VH> {
	public BuyDialogBase(Context context) {
		super(context);
	}

	/**
	 * Colors only the digits. For 25, characters 0 to 2 get the color and the label after them
	 * does not.
	 */
	protected CharSequence formatYuebiCount(Context context, int yuebiCount) {
		String yuebiStr = String.valueOf(yuebiCount);
		String text = yuebiStr + context.getString(R.string.present_yuebi);
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5));
		spannableString.setSpan(span, 0, yuebiStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Does nothing when there is no session, so the head view keeps whatever it showed before.
	 */
	public void bindUserHead(UserHeadView headView) {
        final UserSession2 userSession = UserSession.getUser();
        if (null != userSession) {
             String headUrl = userSession.getUserHeadImg();
            headView.setHeadUrl(headUrl);
            headView.setVip(userSession.isVip, userSession.headFrameUrl);
        }
    }

}
