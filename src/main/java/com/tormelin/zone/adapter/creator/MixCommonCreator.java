/*
 * Binds a book-style list row from the first child of a FormChildItem. createHolder looks up the
 * views once and fixes the label styling. bindData then fills cover, title, author, a category
 * label, a word-count or info icon, a subtitle that may be reformatted as a date, the introduction
 * and a star score. It also rewrites RelativeLayout rules that depend on which fields are present.
 * Each holder remembers its last bound item, and the creator-level boundItem is set on each bind
 * and cleared when a holder is created.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.OnDispatchSetPressedListener;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.DateFormatter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class MixCommonCreator extends
		SparseTextItemCreator<MixCommonCreator.MixCommonViewHolder> {

	public MixCommonCreator() {
		super(R.layout.style_win_mix_common);
	}

	/**
	 * Expects the clicked view's tag to be a PortalItem_Style4, and the cast throws otherwise. Its
	 * rightAction goes through ZoneConfig.passThrough and is dispatched only when an Activity can
	 * be found from the view, while Sensors click tracking runs in every case.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			ProtocolData.PortalItem_Style4 styleItem = (ProtocolData.PortalItem_Style4) view.getTag();
			String passthroughParams = ZoneConfig.passThrough(styleItem.rightAction);
			Activity activity = ActivityUtils.getActivity(view);
			if (null != activity) {
				NdActionDispatcher.create(activity).dispatchWithClickId(null, passthroughParams, null, null, true, 0L);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};

	/**
	 * Gates pressListener: while false, the listener does nothing.
	 */
	private boolean pressedReset;

	/**
	 * When pressedReset is set, clears the pressed state of the child's rightInfo and rightIcon
	 * views, whatever pressed value it receives.
	 */
	private OnDispatchSetPressedListener pressListener = new OnDispatchSetPressedListener() {

		@Override
		public void onDispatchSetPressed(View child, boolean pressed) {
			if (pressedReset) {
				if (null == child)
					return;
				View rightInfoView = child.findViewById(R.id.rightInfo);
				setPressedIfVisible(rightInfoView, false);
				View rightMoreView = child.findViewById(R.id.rightIcon);
				setPressedIfVisible(rightMoreView, false);
			}
		}
	};

	/**
	 * Ignores null views and views that are INVISIBLE or GONE.
	 */
	private void setPressedIfVisible(View view, boolean pressed) {
		if (null == view || view.getVisibility() != View.VISIBLE) {
			return;
		}

		view.setPressed(pressed);
	}

	@Override
	protected void bindData(MixCommonViewHolder holder, FormChildItem item, IDrawablePullover drawablePullover,
						   Context context) {

		// Skips rebinding when this item instance is already bound to this holder. A freshly
		// created holder has none, so it always binds.
		if (holder.boundItem == item) {
			return;
		}

		holder.boundItem = this.boundItem = item;

		// Requires at least one child: an empty children list throws here, and children after the
		// first are ignored.
		ProtocolData.PortalItem_Style4 portalItem_styleList = (ProtocolData.PortalItem_Style4) boundItem.children
				.get(0);

		// Views the same object through the client subclass to read img, title_, author_,
		// wordCount and similar fields, and throws unless the child is a PortalClientItem_style4.
		PortalClientItem_style4 clientItem_style8 = (PortalClientItem_style4) portalItem_styleList;
		if (portalItem_styleList != null) {
			String trackPosition = NdAction.getTrackPositionOf(portalItem_styleList.href);
			if (!TextUtils.isEmpty(trackPosition)) {
				holder.root.setTag(R.id.style_click_track_position, trackPosition);
			} else {
				// Clearing the tag keeps a recycled row from carrying the previous item's track
				// position.
				holder.root.setTag(R.id.style_click_track_position, null);
			}
		}

		// The cover is hidden only when both the image and mask URLs are empty; either one alone
		// keeps it visible.
		boolean isEmpty = TextUtils.isEmpty(clientItem_style8.img) && TextUtils.isEmpty(clientItem_style8.maskImg);
		holder.cover.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		if (!isEmpty) {
			holder.cover.setDrawablePullover(drawablePullover);
			holder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
			holder.cover.setImageUrl(clientItem_style8.img);
			holder.cover.setMaskImageUrl(clientItem_style8.maskImg);
		}

		holder.title.setText(clientItem_style8.title_);

		final int iconWidth = (int) context.getResources().getDimension(
				R.dimen.book_list_icon_author);
		// With no searchKey the author goes through the icon path using author; otherwise author_
		// is set as text together with iconWidth.
		if (StringUtil.isEmpty(clientItem_style8.searchKey)) {

			holder.author.setDrawablePullover(drawablePullover);

			holder.author.setIconShape(iconWidth, iconWidth);
			holder.author.setIcon(clientItem_style8.author);
		} else {
			holder.author.setText(clientItem_style8.author_, iconWidth);
		}

		// Label priority: a non-empty cName wins, then bookType 1 shows label_novel and 2 shows
		// label_cartoon, and any other bookType hides the label.
		if (!TextUtils.isEmpty(portalItem_styleList.cName)) {
			holder.capacity.setText(portalItem_styleList.cName);
			holder.capacity.setVisibility(View.VISIBLE);
		} else if (portalItem_styleList.bookType == 1) {
			holder.capacity.setText(R.string.label_novel);
			holder.capacity.setVisibility(View.VISIBLE);
		} else if (portalItem_styleList.bookType == 2) {
			holder.capacity.setText(R.string.label_cartoon);
			holder.capacity.setVisibility(View.VISIBLE);
		} else {
			holder.capacity.setVisibility(View.GONE);
		}

		final int nameColor = context.getResources().getColor(
				R.color.uniform_text_2);

		holder.iconView.setLabelTextSize(11.0f);
		holder.iconView.setLabelColor(nameColor, nameColor);
		holder.iconView.setIconShape(AppUtils.getFrameDpInt(13.0f), AppUtils.getFrameDpInt(13.0f));
		holder.iconView.setDrawablePullover(drawablePullover);

		// The icon shows the first available of word count, rightInfo and subTitleIcon, and is
		// hidden when none is set.
		int visibility = View.GONE;

		// Integer division truncates, so 2,500,000 gives "2 " plus million_word, 45,600 gives "45
		// " plus wan_word, and 800 gives "800 " plus word_string. The bounds are strict: exactly
		// 1,000,000 shows "1000" with wan_word, and exactly 1000 stays in word_string.
		if (clientItem_style8.wordCount > 0) {
			String wordCountStr;
			if (clientItem_style8.wordCount > 1000000) {
				wordCountStr = (clientItem_style8.wordCount / 1000000) + " "
						+ context.getResources().getString(R.string.million_word);
			} else if (clientItem_style8.wordCount > 1000) {
				wordCountStr = (clientItem_style8.wordCount / 1000) + " "
						+ context.getString(R.string.wan_word);
			} else {
				wordCountStr = clientItem_style8.wordCount + " "
						+ context.getString(R.string.word_string);
			}
			holder.iconView.setIcon(wordCountStr);
			visibility = View.VISIBLE;
		} else if (!StringUtil.isEmpty(clientItem_style8.rightInfo)) {
			holder.iconView.setIcon(clientItem_style8.rightInfo);
			visibility = View.VISIBLE;
		} else if (!TextUtils.isEmpty(clientItem_style8.subTitleIcon)) {
			holder.iconView.setIcon(clientItem_style8.subTitleIcon);
			visibility = View.VISIBLE;
		}
		holder.iconView.setVisibility(visibility);


		visibility = View.GONE;
		if (!TextUtils.isEmpty(clientItem_style8.statInfo_)) {
			holder.subTitle.setText(clientItem_style8.statInfo_);
			visibility = View.VISIBLE;
		} else if (!TextUtils.isEmpty(clientItem_style8.subTitle_)) {
			holder.subTitle.setText(clientItem_style8.subTitle_);
			visibility = View.VISIBLE;

			String dateTime = "";
			// subTitle_ is shown as-is first. If it parses with the UTC date format, it is
			// replaced by a "d MMM" date, with " yyyy " appended when its year differs from the
			// current year. A failure is caught and leaves the raw text.
			try {
				Date date = DateFormatter.INSTANCE.utcDateFormat.parse(clientItem_style8.subTitle_.toString());
				Calendar utcCalendar = Calendar.getInstance();
				utcCalendar.setTime(date);
				// Both calendars use the default time zone, so the year comparison is made in
				// local time.
				Calendar CST = Calendar.getInstance();
				String format = "d MMM";
				if (utcCalendar.get(Calendar.YEAR) != CST.get(Calendar.YEAR)) {
					format += " yyyy ";
				}
				dateTime = AppUtils.formatDatePattern(format, date);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(dateTime)) {
				holder.subTitle.setText(dateTime);
			}
		}
		holder.subTitle.setVisibility(visibility);

		holder.introduce.setText(clientItem_style8.introduce_);
		if (!TextUtils.isEmpty(portalItem_styleList.star)) {
			try {
				// Parses the score as a double and shows it with one decimal, so "8" becomes "8.0"
				// and "7.86" becomes "7.9", followed by point_string. A non-numeric value throws
				// and hides the view.
				DecimalFormat df = new DecimalFormat("0.0");
				String starFormat = df.format(Double.parseDouble(portalItem_styleList.star));
				holder.star.setText(starFormat + context.getString(R.string.point_string));
				holder.star.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				holder.star.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			holder.star.setVisibility(View.GONE);
		}

		// Both rules are set on every bind because layout params persist on a recycled row, and a
		// rule value of 0 removes the rule. With neither star nor cName, the info sits right of
		// the cover; otherwise it aligns to the parent's right edge.
		if (TextUtils.isEmpty(portalItem_styleList.star)
				&& TextUtils.isEmpty(portalItem_styleList.cName)) {
			RelativeLayout.LayoutParams starInfoLayoutParams = (RelativeLayout.LayoutParams) holder.starInfo.getLayoutParams();
			starInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			starInfoLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
			holder.starInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.book_list_star_info));
		} else {
			RelativeLayout.LayoutParams starInfoLayoutParams = (RelativeLayout.LayoutParams) holder.starInfo.getLayoutParams();
			starInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			starInfoLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
			holder.starInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.book_list_star_info_2));
		}

		// Only img is checked here, while cover visibility also considers maskImg; with no img the
		// container is placed below the introduction.
		if (TextUtils.isEmpty(portalItem_styleList.img)) {
			RelativeLayout.LayoutParams starInfoLayoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
			starInfoLayoutParams.addRule(RelativeLayout.BELOW, R.id.introduce);
		} else {
			RelativeLayout.LayoutParams starInfoLayoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
			starInfoLayoutParams.addRule(RelativeLayout.BELOW, 0);
		}

		StyleClickBinder.bindItemClick(holder.root, boundItem, portalItem_styleList);

	}

	@Override
	protected MixCommonViewHolder createHolder(Context context, View parent) {
		MixCommonViewHolder holder = new MixCommonViewHolder();

		holder.cover = (StyleBookCoverView) parent.findViewById(R.id.cover);
		// Author label size and colour are fixed per holder here; bindData only changes the
		// author's content and icon size.
		final int nameColor = context.getResources().getColor(
				R.color.uniform_text_21);
		holder.title = (TextView) parent.findViewById(R.id.title);
		holder.star = (TextView) parent.findViewById(R.id.star);
		holder.author = (IconView) parent.findViewById(R.id.author);
		holder.author.setLabelTextSize(11.0f, 11.0f);
		holder.author.setLabelColor(nameColor, nameColor);
		holder.starInfo = (StriketTextView) parent.findViewById(R.id.starInfo);

		holder.iconView = (IconView) parent.findViewById(R.id.iconView);
		holder.iconView.setIconHorizontalAlign(false);

		holder.subTitle = (TextView) parent.findViewById(R.id.subTitle);
		holder.rightMore = parent.findViewById(R.id.rightMore);
		holder.introduce = (TextView) parent.findViewById(R.id.introduce);
		holder.root = parent;

		holder.cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
		holder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle
				.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
		holder.capacity = (TextView) parent.findViewById(R.id.capacity);

		holder.container = parent.findViewById(R.id.container);

		// Clears the creator-level bound item. The new holder's own boundItem starts null, so its
		// first bind always runs.
		boundItem = null;

		return holder;
	}

	/**
	 * boundItem is compared by reference to skip rebinding the same instance.
	 */
	public class MixCommonViewHolder implements ViewHolder {
		public StyleBookCoverView cover;// 封面
		public TextView title;// 标题
		public TextView star;
		public IconView author;// 作家
		public TextView subTitle;
		public IconView iconView;
		public StriketTextView starInfo;
		public TextView introduce;// 简介
		public View container;// 容器
		private TextView capacity;// 书籍性质
		public View root;
		public View rightMore;// 更多
		private FormChildItem boundItem;
	}
}
