/*
 * Fills one list row for each reply the user received, using the my_comment_list_item_reply_ebase
 * layout: the reply comes from the item and the comment it answers comes from the item's child.
 * getView reuses a row only when its tag holds this adapter's holder. It then writes relative
 * times, the reply text rewritten to begin with reply_to_you, a five-star score line from
 * setStarScores, an optional title and the book name. Click targets pass the item's URLs through
 * ZoneConfig.passThrough to NdActionDispatcher and cast the adapter's context to Activity, so the
 * adapter must be built with an Activity.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.spans.ScalableImageSpan;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Each item needs a non-null content and child, which getView reads without checks.
 */
public class MyCommentSecondEBaseAdapter extends SelectableDataAdapter<ProtocolData.Response_30020_Item> {
    /**
     * Taken from DrawablePulloverHolder when the adapter is built; setHeader does nothing if it is
     * null.
     */
    private IDrawablePullover mDrawablePullover = DrawablePulloverHolder.getPuller();
    /**
     * Prefix that marks content already addressed to someone, read from user_do_reply_pattern.
     */
    private String patternReply;

    public MyCommentSecondEBaseAdapter(Context activity) {
        super(activity);
        // Resolved once at construction rather than on every bind.
        patternReply=activity.getResources().getString(R.string.user_do_reply_pattern);
    }

    /**
     * Kept as the row's tag so that recycled rows skip the view lookups; stars and score sit
     * inside score_container, which is shown or hidden as a unit.
     */
    public class MyCommentViewHolder {
        TextView userName;
        TextView comment_user_name;
        TextView user_comment;
        TextView comment_user_comment;
        TextView comment_time, user_comment_time;
        TextView score;
        TextView stars;
        RatingBar ratingBar;
        TextView reply_user;
        UserHeadView user_img;
        Button user_comment_button;
        TextView bookname;
        View bookread;
        View bookreadimg;
        TextView comment_title;
        View score_container;
        void init(View v) {
            userName = (TextView) v.findViewById(R.id.user_name);
            user_comment = (TextView) v.findViewById(R.id.user_comment);
            user_comment_time = (TextView) v
                    .findViewById(R.id.user_comment_time);
            comment_time = (TextView) v.findViewById(R.id.comment_time);
            user_img = (UserHeadView) v.findViewById(R.id.user_img);
            comment_user_comment = (TextView) v.findViewById(R.id.comment_user_comment);
            comment_title = (TextView) v.findViewById(R.id.comment_title);
            stars = (TextView) v.findViewById(R.id.stars);
            score = (TextView) v.findViewById(R.id.score);
            comment_user_name = (TextView) v.findViewById(R.id.comment_user_name);
            user_comment_button = (Button) v.findViewById(R.id.user_comment_button);
            bookname = (TextView) v.findViewById(R.id.book_name);
            bookread = v.findViewById(R.id.book_read);
            bookreadimg = v.findViewById(R.id.book_read_img);
            score_container = v.findViewById(R.id.score_container);
        }
    }

    /**
     * Loads url into iv with default_avatar as the placeholder; returns without effect when iv or
     * the loader is null.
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
     * Builds min(score, 5) full stars followed by 5 − score empty ones, each a placeholder word
     * covered by an image span. A child score of 4 gives four full stars, one empty star and the
     * text "4" plus point_string. Above 5, the empty loop does not run.
     */
    private void setStarScores(TextView tv_stars, TextView tv_score, int score) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (score >= 0) {
            for (int i = 0; i < score && i < 5; i++) {
                String text = "star_full";
                SpannableString span = new SpannableString(text);
                Drawable d = context.getResources().getDrawable(
                        R.drawable.rating_star_full_s);
                // Gives each star drawable its natural size as bounds.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ScalableImageSpan sdis = new ScalableImageSpan(d);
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

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ProtocolData.Response_30020_Item entry = getItem(position);
        MyCommentViewHolder viewHolder = new MyCommentViewHolder();
        // Inflates when there is no view to reuse or the recycled view's tag is not this holder
        // type.
        if (contentView == null || ( null != contentView && !(contentView.getTag() instanceof MyCommentViewHolder))) {
            contentView = LayoutInflater.from(context).inflate(R.layout.my_comment_list_item_reply_ebase, null);
            viewHolder.init(contentView);
            contentView.setTag(viewHolder);
        }

        if (contentView.getTag() instanceof MyCommentViewHolder)
            viewHolder = (MyCommentViewHolder) contentView.getTag();

        // Shows sendTime as a relative date; any Throwable from the formatting falls back to the
        // raw string.
        try {
            viewHolder.comment_time.setText(AppUtils.formatRelativeDate(entry.sendTime));
        } catch (final Throwable e) {
            viewHolder.comment_time.setText(entry.sendTime);
        }
        viewHolder.userName.setText(entry.senderName);

//      点评
        String replyName = context.getResources().getString(R.string.reply_to) + entry.child.senderName;
        String replyContents = entry.content;
        // With the prefix, the text up to and including the first ':' is replaced by reply_to_you,
        // so "<pattern>Ann:nice" becomes reply_to_you followed by "nice". Without the prefix,
        // reply_to_you is simply put in front. If prefixed text has no ':', start is -1 and the
        // whole text is kept after reply_to_you.
        if (replyContents.indexOf(patternReply)==0){//包含
            int start = replyContents.indexOf(":");
            replyContents=context.getResources().getString(R.string.reply_to_you)+replyContents.substring(start+1,replyContents.length());
        }else{//不包含
            replyContents=context.getResources().getString(R.string.reply_to_you)+replyContents;
        }

        // Only a positive child score shows the star line; otherwise the whole container is GONE.
        if (entry.child.score > 0) {
            viewHolder.score_container.setVisibility(View.VISIBLE);
            setStarScores(viewHolder.stars, viewHolder.score, entry.child.score);
        }else{
            viewHolder.score_container.setVisibility(View.GONE);
        }

        MyCommentContentHelper.setContent(viewHolder.user_comment, replyContents);

//      评论
        viewHolder.comment_user_name.setText(entry.child.senderName);

//      书属性
        viewHolder.bookname.setText(entry.child.bookName);
        // INVISIBLE keeps the book area's space when there is no book name.
        if (TextUtils.isEmpty(entry.child.bookName)){
            viewHolder.bookreadimg.setVisibility(View.INVISIBLE);
            viewHolder.bookname.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.bookreadimg.setVisibility(View.VISIBLE);
            viewHolder.bookname.setVisibility(View.VISIBLE);
        }

        // An empty title collapses with GONE so that it takes no space.
        if (!TextUtils.isEmpty(entry.child.title)) {
            viewHolder.comment_title.setText(entry.child.title);
            viewHolder.comment_title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.comment_title.setVisibility(View.GONE);
        }

        MyCommentContentHelper.setContent(viewHolder.comment_user_comment, entry.child.content, entry.child.toName);

        // Both times are set in one try block, so a failure on either one shows both as raw
        // strings, including comment_time, which was already formatted above.
        try {
            viewHolder.user_comment_time.setText(AppUtils.formatRelativeDate(entry.child.sendTime));
            viewHolder.comment_time.setText(AppUtils.formatRelativeDate(entry.sendTime));
        } catch (final Throwable e) {
            viewHolder.user_comment_time.setText(entry.child.sendTime);
            viewHolder.comment_time.setText(entry.sendTime);
        }

        viewHolder.user_img.setHeadUrl(entry.senderHeader);
        viewHolder.user_img.setVip(entry.isVip == 1,entry.headFrameUrl);

        // Final locals let each listener keep this item's URLs after the row is recycled.
        final String actionUrl = entry.replyUrl;
        final String commentDetailUrl = entry.commentUrl;
        final String detailUrl = entry.detailUrl;
        // The book area is clickable only when a book name exists; null clears a listener left
        // from the row's previous item.
        viewHolder.bookread.setOnClickListener(!TextUtils.isEmpty(entry.child.bookName)?new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String actionurl1 = ZoneConfig.passThrough(detailUrl);
                // context must be an Activity, or this cast throws when the book area is tapped.
                NdActionDispatcher.create((Activity) context).dispatchWithClickId(null, actionurl1, null, null, true, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }:null);

        final String sendName = entry.senderName;
        viewHolder.user_comment_button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String actionurl = ZoneConfig.passThrough(actionUrl);
                NdActionDispatcher.startReaduserdo((Activity) context, actionurl, sendName, null, null);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A tap on the row itself opens the comment detail URL.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String mUrl=ZoneConfig.passThrough(commentDetailUrl);
                NdActionDispatcher.create((Activity) context).dispatchWithClickId(null, mUrl, null, null, true, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return contentView;
    }


}
