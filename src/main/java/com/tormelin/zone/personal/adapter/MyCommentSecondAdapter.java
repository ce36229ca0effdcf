/*
 * Fills one list row for each reply the user received: the reply comes from the item and the
 * comment it answers comes from the item's child. getView reuses a row only when its tag already
 * holds a MyCommentViewHolder; otherwise it inflates my_comment_list_item_reply and stores a new
 * holder as the tag. It then writes the times and names, the reply text with any leading reply
 * prefix cut off, the child's score and the book name. Its three click targets pass the item's
 * detail, reply and comment URLs through ZoneConfig.passThrough and hand them to
 * NdActionDispatcher, using the Activity resolved from the adapter's context.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.spans.ScalableImageSpan;
import com.tormelin.util.ActivityUtils;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Items are Response_30020_Item values read through getItem, and each needs a non-null content and
 * child, because getView reads both without checks.
 */
public class MyCommentSecondAdapter extends SelectableDataAdapter<ProtocolData.Response_30020_Item> {
    /**
     * Image loader used by setHeader; it may be null, and then setHeader does nothing.
     */
    private IDrawablePullover mDrawablePullover;

    public MyCommentSecondAdapter(Context activity) {
        // Uses the shared loader from DrawablePulloverHolder.
        this(activity, DrawablePulloverHolder.getPuller());
    }

    public MyCommentSecondAdapter(Context activity, IDrawablePullover mDrawablePullover) {
        super(activity);
        this.mDrawablePullover = mDrawablePullover;
        // The rest of the adapter reads this Context for resources, inflation and the Activity
        // lookup.
        this.context = activity;
    }

    /**
     * Caches the row's child views so that a recycled row is bound without repeating the lookups;
     * the holder is kept as the row's tag.
     */
    public class MyCommentViewHolder {
        TextView userName;
        TextView user_comment_replay, comment_user_name;
        TextView user_comment, comment_user_comment;
        TextView comment_time, user_comment_time;
        TextView score;
        RatingBar ratingBar;
        TextView reply_user;
        UserHeadView user_img;
        Button user_comment_button;
        TextView bookname;
        View bookread;
        View bookreadimg;

        /**
         * Must run once on a freshly inflated row, before the holder is stored as its tag.
         */
        void init(View v) {
            userName = (TextView) v.findViewById(R.id.user_name);
            user_comment_replay = (TextView) v
                    .findViewById(R.id.user_comment_replay);
            user_comment = (TextView) v.findViewById(R.id.user_comment);
            user_comment_time = (TextView) v
                    .findViewById(R.id.user_comment_time);
            comment_time = (TextView) v.findViewById(R.id.comment_time);
            user_img = (UserHeadView) v.findViewById(R.id.user_img);
            comment_user_comment = (TextView) v.findViewById(R.id.comment_user_comment);
            score = (TextView) v.findViewById(R.id.score);
            comment_user_name = (TextView) v.findViewById(R.id.comment_user_name);
            user_comment_button = (Button) v.findViewById(R.id.user_comment_button);
            bookname = (TextView) v.findViewById(R.id.book_name);
            bookread = v.findViewById(R.id.book_read);
            bookreadimg = v.findViewById(R.id.book_read_img);
        }
    }

    /**
     * Loads url into iv with default_avatar as the placeholder, and returns without effect when iv
     * is null or no loader was supplied.
     */
    public void setHeader(ImageView iv, String url, boolean meIvFlag) {
        if (iv == null)
            return;
        if (mDrawablePullover != null) {
            mDrawablePullover.pullForImageView(url, R.drawable.default_avatar,
                    iv);
        }

    }

    /**
     * Builds a five-slot star line: min(score, 5) full stars, then 5 − score empty ones, each a
     * placeholder word covered by an image span of the star drawable. A score of 3 gives three
     * full and two empty stars. A score of 7 gives five full stars, because the second loop does
     * not run, and a negative score draws no stars. tv_score always gets the number followed by
     * point_string.
     */
    private void setStarScores(TextView tv_stars, TextView tv_score, int score) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (score >= 0) {
            for (int i = 0; i < score && i < 5; i++) {
                String text = "star_full";
                SpannableString span = new SpannableString(text);
                Drawable d = context.getResources().getDrawable(
                        R.drawable.rating_star_full_s);
                // Gives the drawable its natural size as bounds for the span to draw with.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ScalableImageSpan sdis = new ScalableImageSpan(d);
                // The span covers the whole placeholder word.
                span.setSpan(sdis, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(span);
            }
            for (int i = 0; i < 5 - score; i++) {
                String text = "star_empty";
                SpannableString span = new SpannableString(text);
                Drawable d = context.getResources().getDrawable(
                        R.drawable.rating_star_empty_s);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ScalableImageSpan sdis = new ScalableImageSpan(d);
                span.setSpan(sdis, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(span);
            }
        }
        tv_stars.setText(sb);
        tv_score.setText(score + context.getString(R.string.point_string));
    }

    /**
     * Colors the first two characters of label with my_comment_color2 and the rest with
     * my_comment_color4. It then appends htmlText, parsed as HTML with smileys. label must hold at
     * least 2 characters, or setSpan throws.
     */
    private void setTextColor(TextView textView, String label, String htmlText) {
        if (textView != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder(label);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.my_comment_color4));
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.my_comment_color2)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(fcs, 2, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Spanned sp = ViewHelper.buildHtmlSpannable(context, htmlText, mDrawablePullover);
            // Smileys are added on a mutable copy of the parsed HTML before it is appended after
            // the colored label.
            sp = Smileyhelper.getInstance().spanSmileys(new SpannableStringBuilder(sp));
            sb.append(sp);
            textView.setText(sb);
        }
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ProtocolData.Response_30020_Item entry = getItem(position);
        // A holder is built on every call but is used only for a new row; a reused row's own
        // holder replaces it below.
        MyCommentViewHolder viewHolder = new MyCommentViewHolder();
        // Inflates when there is nothing to reuse, or when the recycled view's tag is not this
        // holder type, such as a row made from a different layout.
        if (contentView == null || ( null != contentView && !(contentView.getTag() instanceof MyCommentViewHolder))) {
            contentView = LayoutInflater.from(context).inflate(R.layout.my_comment_list_item_reply, null);
            viewHolder.init(contentView);
            contentView.setTag(viewHolder);
        }

        // From here on, viewHolder is the one tied to contentView, whether the row is new or
        // recycled.
        if (contentView.getTag() instanceof MyCommentViewHolder)
            viewHolder = (MyCommentViewHolder) contentView.getTag();

        viewHolder.comment_time.setText(entry.sendTime);

        viewHolder.userName.setText(entry.senderName);

//      点评
        String replyName = context.getResources().getString(R.string.reply_to) + entry.child.senderName;
        String replyContents = entry.content;
        // When the content starts with reply_to plus the answered user's name, everything up to
        // and including the colon of the first ": " is dropped. For content "<reply_to>Ann: nice",
        // start points at ':' and the result is " nice", which keeps the leading space. If ": " is
        // absent, start is -1 and substring(0) keeps the whole content.
        if (replyContents.indexOf(replyName) == 0) {
            int start = replyContents.indexOf(": ");
            replyContents = replyContents.substring(start + 1);
        }

        // Only a positive score is shown, as the number followed by point_string; zero or a
        // negative score hides the view.
        if (entry.child.score > 0) {
            viewHolder.score.setVisibility(View.VISIBLE);
            viewHolder.score.setText(entry.child.score + context.getString(R.string.point_string));
        }else{
            viewHolder.score.setVisibility(View.GONE);
        }

        // Looked up once per row and captured by the click listeners below.
        final Activity activity = ActivityUtils.getActivity(context);
        MyCommentContentHelper.setContent(viewHolder.user_comment, replyContents);

//      评论
        viewHolder.comment_user_name.setText(entry.child.senderName + ":");

//      书属性
        viewHolder.bookname.setText("《" + entry.child.bookName + "》");
        // INVISIBLE rather than GONE keeps the book area's space in the layout when the child has
        // no book name; the bracketed name set above is then hidden.
        if (TextUtils.isEmpty(entry.child.bookName)){
            viewHolder.bookreadimg.setVisibility(View.INVISIBLE);
            viewHolder.bookname.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.bookreadimg.setVisibility(View.VISIBLE);
            viewHolder.bookname.setVisibility(View.VISIBLE);
        }
        // The answered comment's text is drawn together with the child's toName by
        // MyCommentContentHelper.
        MyCommentContentHelper.setContent(viewHolder.comment_user_comment, entry.child.content, entry.child.toName);

        viewHolder.user_comment_time.setText(entry.child.sendTime);
        viewHolder.comment_time.setText(entry.sendTime);
        viewHolder.user_img.setHeadUrl(entry.senderHeader);
        viewHolder.user_img.setVip(entry.isVip == 1,entry.headFrameUrl);

        // Copied into final locals so that each listener keeps this item's URLs after the row is
        // recycled for another item.
        final String actionUrl = entry.replyUrl;
        final String commentDetailUrl = entry.commentUrl;
        final String detailUrl = entry.detailUrl;
        // The book area is clickable only when a book name exists; passing null removes a listener
        // left over from the row's previous item.
        viewHolder.bookread.setOnClickListener(!TextUtils.isEmpty(entry.child.bookName)?new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String actionurl1 = ZoneConfig.passThrough(detailUrl);
                NdActionDispatcher.create(activity).dispatchWithClickId(null, actionurl1, null, null, true, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }:null);

        final String sendName = entry.senderName;
        // Opens the reply flow with the reply URL and the sender's name.
        viewHolder.user_comment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String actionurl = ZoneConfig.passThrough(actionUrl);
                NdActionDispatcher.startReaduserdo(activity, actionurl, sendName, null, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A tap anywhere else on the row opens the comment detail URL; a new listener is set on
        // every bind so that it matches the current item.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String mUrl=ZoneConfig.passThrough(commentDetailUrl);
                NdActionDispatcher.create(activity).dispatchWithClickId(null, mUrl, null, null, true, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return contentView;
    }


}
