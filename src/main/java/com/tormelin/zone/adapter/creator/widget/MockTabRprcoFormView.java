/*
 * Builds one tappable action button from a Style7 portal item. onBindData sizes the frame, and
 * buildView checks the item's type and passes it to createStyleView, which lays out an icon and a
 * caption in a horizontal row. The action kind comes from the item's href and picks the icon, the
 * backgrounds and the caption size. It is kept in the userDoType field that both switches read.
 * Clicks are throttled per view: a talk href is parsed into a message entry that opens
 * SamsDetailActivity, anything else goes to onActionClick, and both paths then dismiss the popups
 * of the two comment item creators.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.creator.CommentItemCreator;
import com.tormelin.zone.adapter.creator.CommentItemCreator2;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.personal.MessageMetaData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MockTabRprcoFormView extends MockTabBaseFormView {

	public MockTabRprcoFormView(Context context) {
		super(context);
	}

    public MockTabRprcoFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null unless style is a Style7; otherwise returns the row with its click listener
     * attached. The Bundle is not read here.
     */
    private View createStyleView(ProtocolData.PortalItem_BaseStyle style, Bundle attribute) {
		if (style == null || (!(style instanceof ProtocolData.PortalItem_Style7)))
			return null;

		final ProtocolData.PortalItem_Style7 data = (ProtocolData.PortalItem_Style7) style;
		boolean checkable = false;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts 4dp to pixels, rounding by adding 0.5 before truncation; at density 2.0 this
		// gives 8.0 + 0.5 = 8 px, used as the gap to the right of the icon.
		int margin = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm) + 0.5);
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setOrientation(LinearLayout.HORIZONTAL);
		rootView.setGravity(Gravity.CENTER);
		// Read actions start on the red selector and all others on the gray one; several cases
		// below replace this background.
		boolean isRedAction = NdAction.isReadAction(data.href);
		int id = R.drawable.btn_style_red_selector;
		if (!isRedAction) {
			id = R.drawable.btn_style_gray_selector;
		}
		rootView.setBackgroundResource(id);

		final TextView iconView = new TextView(getContext());
		iconView.setTextColor(getResources().getColor(R.color.white));
		iconView.setGravity(Gravity.CENTER);
		iconView.setSingleLine(true);
		// A href containing "ndaction:talk" is forced to OUTER_SX whatever NdAction would derive,
		// and the click handler checks the same substring to choose the message path. userDoType
		// must be set here before both switches read it.
		if (data.href.contains("ndaction:talk")) {
			userDoType = NdDataConst.FrameUserDoType.OUTER_SX;
		} else {
			userDoType = NdAction.getUserDoType(data.href);
		}
		switch (userDoType) {
		case COMMEND:
		case SNOOTY: {
			// checkable is later passed to onActionClick; text size 0 leaves only the background
			// drawable visible, chosen by the up-vote flag read under "data_comment_has_up_vote"
			// with default false.
			checkable = true;
			iconView.setTextSize(0);
			boolean isLike = getLayoutBoolean(
					"data_comment_has_up_vote", false);
			if (isLike) {
				iconView.setBackgroundResource(R.drawable.icon_good_sel);
			} else {
				iconView.setBackgroundResource(R.drawable.quick_unlike);
			}
		}
			break;
		case OUTER_UP: {
			checkable = true;
			iconView.setTextSize(0);
			boolean isLike = getLayoutBoolean(
					"data_comment_has_up_vote", false);
			if (isLike) {
				iconView.setBackgroundResource(R.drawable.icon_good_sel);
			} else {
				iconView.setBackgroundResource(R.drawable.zan_selector);
			}
			rootView.setBackgroundResource(R.drawable.zan_bg_new);
		}
			break;
		case REVERT_COMMENT:
			iconView.setTextSize(0);
			iconView.setBackgroundResource(R.drawable.quick_comment);
			break;
		case OUTER_COMMENT:
			iconView.setTextSize(0);
			iconView.setBackgroundResource(R.drawable.comment_selector);
			rootView.setBackgroundResource(R.drawable.comment_bg_new);
			break;
		case OUTER_SX:
			iconView.setTextSize(0);
			iconView.setBackgroundResource(R.drawable.quick_private_msg);
			rootView.setBackgroundResource(R.drawable.quick_button_select);
			break;
		case REWARD_COMMENT:
			iconView.setTextSize(18f);
			iconView.setText(R.string.user_do_reward);
			break;
		case USER_DO_REPORT: {
			iconView.setTextSize(0);
			iconView.setBackgroundResource(R.drawable.quick_report);
			rootView.setBackgroundResource(R.drawable.zan_bg_new);
		}
			break;
		// Any other action type loads data.img as the icon background, but only when both a loader
		// and a non-empty URL exist.
		default: {
			iconView.setTextSize(0);
			if (drawablePullover != null && !TextUtils.isEmpty(data.img)) {
				drawablePullover.pullForViewBg(data.img, 0, 0, 0, 0, iconView);
			}else{
				// no image to load: hide the icon
				iconView.setVisibility(View.GONE);
			}
		}

		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = margin;
		rootView.addView(iconView, lp);

		final TextView captionView = new TextView(getContext());
		captionView.setTextColor(getResources().getColor(R.color.white));
		captionView.setGravity(Gravity.CENTER);
		captionView.setSingleLine(true);
		captionView.setEllipsize(TextUtils.TruncateAt.END);
		// The outer actions and report get a 15sp caption; every other type, including the
		// default, gets 18sp.
		switch (userDoType) {
		case OUTER_COMMENT:
		case OUTER_UP:
		case OUTER_SX:
		case USER_DO_REPORT:
			captionView.setTextSize(15f);
			break;
		default:
			captionView.setTextSize(18f);
		}

		captionView.setText(data.caption);
		rootView.addView(captionView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Final copies let the anonymous listener capture these values.
		final boolean checkableFlag = checkable;
		final LinearLayout clickLayout = rootView;
		clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The action runs only when AppUtils.isFrameEnabled allows this view's hash within
				// a 1500 ms window; the tracking call at the end runs either way.
				if (AppUtils.isFrameEnabled(v.hashCode(),
						1500)) {
					if (data.href.contains("ndaction:talk")) {
						// talk action: parse the user info out of the href and open the message detail
						MessageMetaData.Entry infoBase = new MessageMetaData.Entry();
						// The substrings depend on parameter order. For
						// "...userid=U&nick=N&headurl=H&source=3)": headUrl runs from after the
						// last "headurl=" to the last "&", giving "H". The userid slice "U&nick=N"
						// splits into nick "N" and uid "U", and source gives "3".
						int start = data.href.lastIndexOf("headurl=");
						int end = data.href.lastIndexOf("&");
						infoBase.headUrl = data.href.substring(start + 8, end);
						int start1 = data.href.lastIndexOf("userid=");
						int end1 = data.href.lastIndexOf("&headurl=");
						String result = data.href
								.substring(start1 + 7, end1);

						int start2 = result.lastIndexOf("nick=");
						int end2 = result.lastIndexOf("&");
						String nick = result.substring(start2 + 5);
						String uid = result.substring(0, end2);
						int start3 = data.href.lastIndexOf("source=");
						int end3 = data.href.lastIndexOf(")");
						String source = data.href
								.substring(start3 + 7, end3);

						infoBase.uid = uid;
						infoBase.nickName = nick;
						// source must be an integer string, since Integer.valueOf throws
						// otherwise.
						infoBase.noRead = Integer.valueOf(source);
						Intent intent = new Intent(getActivity(),
								SamsDetailActivity.class);
						intent.putExtra("message_user", infoBase);
						getActivity().startActivity(intent);
						CommentItemCreator.dismissPopup();
						CommentItemCreator2.dismissPopup();
					} else {
						onActionClick(clickLayout, iconView, checkableFlag,
								captionView, data);
						CommentItemCreator.dismissPopup();
						CommentItemCreator2.dismissPopup();
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		return rootView;
	}

	/**
	 * Overwritten on each createStyleView call, so it holds the action type of the most recently
	 * built row.
	 */
	private NdDataConst.FrameUserDoType userDoType;
	@Override
	public Enum<?> getFormType() {
		return NdDataConst.MockType.DETAIL_RPRCO;
	}

	@Override
	public <E> View buildView(E style,
			Bundle attribute) {
		// Null input or input that is not a BaseStyle yields null.
		if (style != null) {
			if (style instanceof ProtocolData.PortalItem_BaseStyle) {
				return createStyleView((ProtocolData.PortalItem_BaseStyle) style,
						attribute);
			}
		}
		return null;
	}

	@Override
	public <E> void onBindData(
			E data,
			Bundle bundle) {
		// Base-class binding runs before this form builds its own content.
		super.onBindData(data, bundle);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// A fixed height of 40dp in pixels, rounded the same way, with width wrapping the content.
		layoutParams.height = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 40, dm) + 0.5);

		View view = buildView(data, bundle);
		// The row gets at least the detail_zan_pop_width dimension as its width and 3dp side
		// padding, then becomes this form's content with the 40dp-high params.
		view.setMinimumWidth((int)ResourceUtil.getDimenPixels(R.dimen.detail_zan_pop_width));
		view.setPadding(AppUtils.getFrameDpInt(3), 0, AppUtils.getFrameDpInt(3), 0);
		setContent(view,layoutParams);
	}

	@Override
	public <E> void onDataBound(E data,
			Bundle bundle) {
		if (data != null && !(data instanceof ProtocolData.PortalForm)) {
			boolean isStyle = data instanceof ProtocolData.PortalItem_BaseStyle;
		}
	}
}
