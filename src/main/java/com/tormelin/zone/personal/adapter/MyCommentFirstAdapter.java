/*
 * Binds comment records into list rows and uses two row layouts, chosen by each item's childType.
 * Items with childType 1 show one comment with its book cover, title and score; every other value
 * shows a comment above its child entry, with that entry's sender, text, time and score. getView
 * inflates a row or reuses one, keeps the row's views in a holder stored as the view tag, fills
 * the texts and images, and wires two clicks (the book link and the whole row). Both clicks send a
 * URL through ZoneConfig.passThrough and NdActionDispatcher. The helpers load images through the
 * IDrawablePullover given to the constructor.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.spans.ScalableImageSpan;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class MyCommentFirstAdapter extends SelectableDataAdapter<ProtocolData.Response_30019_Item> {
	/**
	 * Protected so the subclass can inflate its own row layouts with the same inflater.
	 */
	protected LayoutInflater mInflater;
	/**
	 * Replaced by a fresh holder at the start of every childType-1 bind, and then by the tag of a
	 * reused row.
	 */
	private MyCommentViewHolder myCommentViewHolder;
	/**
	 * Image loader shared by the helpers; when it is null, setHeader and setCover do nothing.
	 */
	protected IDrawablePullover mDrawablePullover;


	/**
	 * Returns its first argument unchanged; the second argument is ignored.
	 */
	public String deleteHeadString(String s, String s1) {
		return s;
	}

	/**
	 * Starts with an empty list and the shared loader from DrawablePulloverHolder.
	 */
	public MyCommentFirstAdapter(Context context) {
		this(context, new ArrayList<ProtocolData.Response_30019_Item>(),
				DrawablePulloverHolder.getPuller());
	}

	/**
	 * The context is kept by the superclass and read here as context; clicks cast it to Activity,
	 * so it must be one.
	 */
	public MyCommentFirstAdapter(Context context, List<ProtocolData.Response_30019_Item> data, IDrawablePullover drawablePuller) {
		super(context, data);
		this.mInflater = LayoutInflater.from(context);
		mDrawablePullover = drawablePuller;
	}


	/**
	 * 设置用户头像
	 *
	 * @param headImg
	 * @param headUrl
	 */
	public void setHeader(final UserHeadView headImg, final String headUrl) {
		// The loader is only checked here, not called; the URL is handed to the UserHeadView,
		// which loads it itself.
		if (headImg != null && this.mDrawablePullover != null) {
			headImg.setHeadUrl(headUrl);
		}
	}

	/**
	 * 设置书籍封面
	 *
	 * @param cover
	 * @param url
	 */
	private void setCover(ImageView cover, String url) {
		// Loads the cover with default_cover as the placeholder and passes the fixed values 129,
		// 178 and 9dp converted to pixels.
		if (cover != null && this.mDrawablePullover != null) {
			this.mDrawablePullover.pullForImageView(url, R.drawable.default_cover, 129, 178, AppUtils.dpToPxInt(9.0f), cover);
		}
	}

	/**
	 * 设置评分
	 *
	 * @param stars 点亮状态
	 * @param rate  评分数字
	 * @param score
	 */
	private void setStarScores(TextView stars, TextView rate, int score) {
		// Builds five star images in a row. For example, score 3 gives three full stars and then
		// two empty ones, and score 0 gives five empty ones.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (score >= 0) {
			int i = 0;
			// The i < 5 bound caps full stars at five, so a score of 7 still gives only five.
			for (; i < score && i < 5; i++) {

				// The span covers all nine characters of the placeholder text, so the drawable is
				// shown in place of that text.
				SpannableString compositeTag4 = new SpannableString("star_full");

				Drawable d = context.getResources().getDrawable(R.drawable.rating_star_full_s);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ScalableImageSpan imageSpan = new ScalableImageSpan(d);
				compositeTag4.setSpan(imageSpan, 0, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				builder.append(compositeTag4);
			}
			// When the score is above 5, 5 - score is negative and this loop adds no empty stars.
			for (i = 0; i < 5 - score; i++) {

				SpannableString compositeTag4 = new SpannableString("star_empty");

				Drawable d = context.getResources().getDrawable(R.drawable.rating_star_empty_s);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ScalableImageSpan imageSpan = new ScalableImageSpan(d);
				compositeTag4.setSpan(imageSpan, 0, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				builder.append(compositeTag4);
			}
		}
		// A negative score skips both loops, so the star text is empty while the number is still
		// shown.
		stars.setText(builder);
		rate.setText(score + context.getString(R.string.point_string));
	}

	/**
	 * 设置html
	 *
	 * @param userComment html文字
	 * @param replayName  对谁说
	 * @param htmlText    评论内容
	 */
	private void setTextColor(TextView userComment, String replayName, String htmlText) {
		if (userComment != null) {
			// replayName must have at least two characters, because spans are set on range 0 to 2
			// and then 2 to its end.
			SpannableStringBuilder builder = new SpannableStringBuilder(replayName);
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.my_comment_color4));
			ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.my_comment_color2));
			builder.setSpan(foregroundColorSpan2, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(foregroundColorSpan, 2, replayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The comment's HTML is turned into spans, smileys are replaced with images, and the
			// result is appended after the coloured name.
			CharSequence htmlSpan = ViewHelper.buildHtmlSpannable(context, htmlText, mDrawablePullover);
			builder.append(Smileyhelper.getInstance().spanSmileys(new SpannableStringBuilder(htmlSpan)));
			userComment.setText(builder);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// ListView requires a value from 0 to getViewTypeCount() - 1, so childType must be 0 or 1
		// here.
		return getItem(position).childType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProtocolData.Response_30019_Item item = getItem(position);
		if (item.childType == 1) {
			myCommentViewHolder = new MyCommentViewHolder();
			// A recycled row is reused only if its tag is this holder type; otherwise the other
			// layout is inflated.
			if (convertView == null || (convertView != null && !(convertView.getTag() instanceof MyCommentViewHolder))) {
				convertView = mInflater.inflate(R.layout.my_comment_list_item, null);
				myCommentViewHolder.init(convertView);
				convertView.setTag(myCommentViewHolder);
			}

			// For a reused row, the holder already in the tag replaces the fresh one created
			// above.
			if (convertView.getTag() instanceof MyCommentViewHolder) {
				myCommentViewHolder = (MyCommentViewHolder) convertView.getTag();
			}

			myCommentViewHolder.userName.setText(item.senderName);
			String toUserName = item.toName;
			MyCommentContentHelper.setContent(myCommentViewHolder.user_comment, item.content, toUserName);

			// Visibility is set in both branches because a recycled row keeps the state left by
			// its previous item.
			if (item.score > 0) {
				myCommentViewHolder.score.setVisibility(View.VISIBLE);
				myCommentViewHolder.score.setText(item.score + context.getString(R.string.point_string));
			} else {
				myCommentViewHolder.score.setVisibility(View.GONE);
			}
			// item.child is read without a null check, so every childType-1 item must carry a
			// child.
			myCommentViewHolder.book_name.setText("《" + item.child.title + "》");
			if (!TextUtils.isEmpty(item.title)) {
				myCommentViewHolder.user_title.setText(item.title);
				myCommentViewHolder.user_title.setVisibility(View.VISIBLE);
			} else {
				myCommentViewHolder.user_title.setVisibility(View.GONE);
			}

			// sendTime is formatted as a relative date with no fallback; formatting errors
			// propagate.
			myCommentViewHolder.comment_time.setText(AppUtils.formatRelativeDate(item.sendTime));
			setHeader(myCommentViewHolder.user_img, item.senderHeader);

			myCommentViewHolder.user_img.setVip(item.isVip == 1 ? true : false, item.headFrameUrl);

			setCover(myCommentViewHolder.book_cover, item.child.img);

			final String detailUrl = item.detailUrl;
			// Listeners are bound again on every call so that a reused row opens the URLs of the
			// item it now shows.
			myCommentViewHolder.bookread.setOnClickListener(new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					String attributedUrl = ZoneConfig.passThrough(detailUrl);
					// The context is cast to Activity here, so a non-Activity context fails at
					// click time.
					NdActionDispatcher.create((Activity) context).dispatchWithClickId(null, attributedUrl, null, null, true, 0L);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			final String commentDetailUrl = item.commentUrl;
			// A tap anywhere on the row opens the comment URL, and a tap on bookread opens the
			// detail URL.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					String attributedUrl = ZoneConfig.passThrough(commentDetailUrl);
					NdActionDispatcher.create((Activity) context).dispatchWithClickId(null, attributedUrl, null, null, true, 0L);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		} else {
			// Rows for every childType other than 1 use the second layout.
			OtherCommentViewHolder otherCommentViewHolder = new OtherCommentViewHolder();
			if (convertView == null || (convertView != null && !(convertView.getTag() instanceof OtherCommentViewHolder))) {
				convertView = mInflater.inflate(R.layout.my_comment_list_item2, null);
				otherCommentViewHolder.init(convertView);
				convertView.setTag(otherCommentViewHolder);
			}

			if (convertView.getTag() instanceof OtherCommentViewHolder) {
				otherCommentViewHolder = (OtherCommentViewHolder) convertView.getTag();
			}

			otherCommentViewHolder.userName.setText(item.senderName);
			MyCommentContentHelper.setContent(otherCommentViewHolder.user_comment, item.content, item.toName);

			// The score shown in this layout comes from the child entry, not from the item.
			if (item.child.score > 0) {
				otherCommentViewHolder.score.setVisibility(View.VISIBLE);
				otherCommentViewHolder.score.setText(item.child.score + context.getString(R.string.point_string));
			} else {
				otherCommentViewHolder.score.setVisibility(View.GONE);
			}

			// The child sender's name is followed by a colon.
			otherCommentViewHolder.comment_user_name.setText(item.child.senderName + ":");
			otherCommentViewHolder.comment_time.setText(AppUtils.formatRelativeDate(item.sendTime));
			otherCommentViewHolder.user_comment_time.setText(AppUtils.formatRelativeDate(item.child.sendTime));
			setHeader(otherCommentViewHolder.user_img, item.senderHeader);

			otherCommentViewHolder.user_img.setVip(item.isVip == 1 ? true : false, item.headFrameUrl);
			String bookName = "《" + item.child.bookName + "》";
			otherCommentViewHolder.bookname.setText(bookName);

			// INVISIBLE keeps the space of the book name and icon, so the layout does not shift
			// when there is no book.
			if (TextUtils.isEmpty(item.child.bookName)) {
				otherCommentViewHolder.bookreadimg.setVisibility(View.INVISIBLE);
				otherCommentViewHolder.bookname.setVisibility(View.INVISIBLE);
			} else {
				otherCommentViewHolder.bookreadimg.setVisibility(View.VISIBLE);
				otherCommentViewHolder.bookname.setVisibility(View.VISIBLE);
			}

			MyCommentContentHelper.setContent(otherCommentViewHolder.comment_user_comment, item.child.content, item.child.toName);

			final String detailUrl = item.detailUrl;
			// With no book name the listener is set to null, which also clears a listener left on
			// a recycled row.
			otherCommentViewHolder.bookread.setOnClickListener(TextUtils.isEmpty(item.child.bookName) ? null : new View.OnClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					String attributedUrl = ZoneConfig.passThrough(detailUrl);
					NdActionDispatcher.create((Activity) context).dispatchWithClickId(null, attributedUrl, null, null, true, 0L);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			final String commentDetailUrl = item.commentUrl;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {

					String attributedUrl = ZoneConfig.passThrough(commentDetailUrl);
					NdActionDispatcher.create((Activity) context).dispatchWithClickId(null, attributedUrl, null, null, true, 0L);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds the views of a childType-1 row; init fills it once per inflation, so reused rows skip
	 * findViewById.
	 */
	class MyCommentViewHolder {
		TextView userName;
		TextView user_comment;
		TextView book_name;
		TextView score;
		RatingBar ratingBar;
		TextView stars;
		TextView comment_time;
		UserHeadView user_img;
		ImageView book_cover;
		TextView user_title;
		View bookread;

		/**
		 * The ids must exist in my_comment_list_item; user_img is cast to UserHeadView, so that id
		 * must name one.
		 */
		void init(View v) {
			user_title = (TextView) v.findViewById(R.id.user_title);
			userName = (TextView) v.findViewById(R.id.user_name);
			user_comment = (TextView) v.findViewById(R.id.user_comment);
			book_name = (TextView) v.findViewById(R.id.book_name);
			comment_time = (TextView) v.findViewById(R.id.comment_time);
			user_img = (UserHeadView) v.findViewById(R.id.user_img);
			book_cover = (ImageView) v.findViewById(R.id.book_cover);
			bookread = v.findViewById(R.id.book_read);
			score = (TextView) v.findViewById(R.id.score);
		}
	}

	/**
	 * Holds the views of a row in the second layout, filled once per inflation by init.
	 */
	class OtherCommentViewHolder {
		TextView userName;
		TextView user_comment;
		TextView bookname;
		TextView comment_time;
		TextView user_comment_time;
		UserHeadView user_img;
		TextView comment_user_name;
		TextView score;
		TextView comment_user_comment;
		View bookread;
		View bookreadimg;

		/**
		 * The ids must exist in my_comment_list_item2; bookread and bookreadimg are kept as plain
		 * Views because only their visibility and clicks are used.
		 */
		void init(View v) {
			userName = (TextView) v.findViewById(R.id.user_name);
			user_comment = (TextView) v.findViewById(R.id.user_comment);
			bookname = (TextView) v.findViewById(R.id.book_name);
			comment_time = (TextView) v.findViewById(R.id.comment_time);
			user_comment_time = (TextView) v.findViewById(R.id.user_comment_time);
			user_img = (UserHeadView) v.findViewById(R.id.user_img);
			comment_user_name = (TextView) v.findViewById(R.id.comment_user_name);
			score = (TextView) v.findViewById(R.id.score);
			comment_user_comment = (TextView) v.findViewById(R.id.comment_user_comment);
			bookread = (View) v.findViewById(R.id.book_read);
			bookreadimg = (View) v.findViewById(R.id.book_read_img);
		}
	}
}
