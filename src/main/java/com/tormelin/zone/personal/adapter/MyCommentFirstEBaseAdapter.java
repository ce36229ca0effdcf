/*
 * Binds the same comment items into the _ebase row layouts, keeping the parent's split by
 * childType, holder-in-tag reuse and click routing to detailUrl and commentUrl. Scores appear as
 * five star images with a number beside them, inside a container that is hidden when the score is
 * not positive. If formatting sendTime throws, the raw sendTime text is shown instead. The view
 * holders are declared again here with extra views, so a tag holding one of the parent's holders
 * never matches and such a row is inflated again.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides getView only; getItemViewType and getViewTypeCount are inherited, so childType must
 * still be 0 or 1.
 */
public class MyCommentFirstEBaseAdapter extends MyCommentFirstAdapter {
    /**
     * Hides the parent's field of the same name and is typed to this class's holder; it is
     * reassigned on every childType-1 bind.
     */
    private MyCommentViewHolder myCommentViewHolder;

    /**
     * Starts with an empty list and the shared loader from DrawablePulloverHolder.
     */
    public MyCommentFirstEBaseAdapter(Context context) {
        this(context, new ArrayList<ProtocolData.Response_30019_Item>(),
                DrawablePulloverHolder.getPuller());
    }

    /**
     * The list and the loader go to the parent, which also creates the inflater used here.
     */
    public MyCommentFirstEBaseAdapter(Context context, List<ProtocolData.Response_30019_Item> data, IDrawablePullover drawablePuller) {
        super(context, data, drawablePuller);
    }


    /**
     * 设置用户头像
     *
     * @param headImg
     * @param headUrl
     */
    public void setHeader(final ImageView headImg, final String headUrl) {
        // Takes an ImageView, so it overloads the parent's setHeader rather than overriding it.
        // Java chooses between the two at compile time from the argument's declared type.
        if (headImg != null && this.mDrawablePullover != null) {
            // Loads the avatar through the pullover, with default_avatar as the placeholder.
            this.mDrawablePullover.pullForImageView(headUrl, R.drawable.default_avatar, headImg);
        }
    }

    /**
     * 设置书籍封面
     *
     * @param cover
     * @param url
     */
    private void setCover(ImageView cover, String url) {
        // The parent's setCover is private and cannot be reached from here, so this copy loads
        // covers with the same placeholder and fixed values.
        if (cover != null && this.mDrawablePullover != null) {
            this.mDrawablePullover.pullForImageView(url, R.drawable.default_cover, 129, 178, AppUtils.dpToPxInt(9.0f), cover);
        }
    }

    /**
     * Same star builder as in the parent, repeated because the parent's copy is private. For
     * example, score 2 gives two full stars and three empty ones, followed by the score and the
     * point_string text.
     */
    private void setStarScores(TextView stars, TextView rate, int score) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (score >= 0) {
            int i = 0;
            // The i < 5 bound caps full stars at five, and the next loop then adds none for scores
            // above 5.
            for (; i < score && i < 5; i++) {

                // The span covers the whole nine-character placeholder text, so only the drawable
                // is shown.
                SpannableString compositeTag4 = new SpannableString("star_full");

                Drawable d = context.getResources().getDrawable(R.drawable.rating_star_full_s);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ScalableImageSpan imageSpan = new ScalableImageSpan(d);
                compositeTag4.setSpan(imageSpan, 0, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append(compositeTag4);
            }
            for (i = 0; i < 5 - score; i++) {

                // Here the span runs from 0 to 10, the length of this placeholder text.
                SpannableString compositeTag4 = new SpannableString("star_empty");

                Drawable d = context.getResources().getDrawable(R.drawable.rating_star_empty_s);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ScalableImageSpan imageSpan = new ScalableImageSpan(d);
                compositeTag4.setSpan(imageSpan, 0, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                builder.append(compositeTag4);
            }
        }
        // Called only for scores above 0 in getView, so the negative branch does not arise from
        // there.
        stars.setText(builder);
        rate.setText(score + context.getString(R.string.point_string));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProtocolData.Response_30019_Item item = getItem(position);
        if (item.childType == 1) {
            myCommentViewHolder = new MyCommentViewHolder();
            if (convertView == null || (convertView != null && !(convertView.getTag() instanceof MyCommentViewHolder))) {
                // A missing row, or one tagged with another holder type, gets the ebase layout for
                // childType 1.
                convertView = mInflater.inflate(R.layout.my_comment_list_item_ebase, null);
                myCommentViewHolder.init(convertView);
                convertView.setTag(myCommentViewHolder);
            }

            if (convertView.getTag() instanceof MyCommentViewHolder) {
                myCommentViewHolder = (MyCommentViewHolder) convertView.getTag();
            }

            myCommentViewHolder.userName.setText(item.senderName);

            MyCommentContentHelper.setContent(myCommentViewHolder.user_comment, item.content, item.toName);

            // A score of 0 or below hides the whole container, so neither stars nor number are
            // shown.
            if (item.score > 0) {
                myCommentViewHolder.score_container.setVisibility(View.VISIBLE);
                setStarScores(myCommentViewHolder.stars, myCommentViewHolder.score, item.score);
            } else {
                myCommentViewHolder.score_container.setVisibility(View.GONE);
            }

            // Unlike the parent's row, the title is shown without book-title brackets.
            myCommentViewHolder.book_name.setText(item.child.title);

            if (!TextUtils.isEmpty(item.title)) {
                myCommentViewHolder.user_title.setText(item.title);
                myCommentViewHolder.user_title.setVisibility(View.VISIBLE);
            } else {
                myCommentViewHolder.user_title.setVisibility(View.GONE);
            }

            // On any Exception during formatting, the raw sendTime text is shown instead of the
            // relative date.
            try {
                myCommentViewHolder.comment_time.setText(AppUtils.formatRelativeDate(item.sendTime));
            } catch (Exception e) {
                myCommentViewHolder.comment_time.setText(item.sendTime);
            }
            // user_img is declared as UserHeadView, so the overload that matches that type best is
            // the one bound here.
            setHeader(myCommentViewHolder.user_img, item.senderHeader);

            myCommentViewHolder.user_img.setVip(item.isVip == 1 ? true : false, item.headFrameUrl);

            setCover(myCommentViewHolder.book_cover, item.child.img);

            final String detailUrl = item.detailUrl;
            // Rebound on every call so that a reused row opens the detail URL of its current item.
            myCommentViewHolder.bookread.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    String attributedUrl = ZoneConfig.passThrough(detailUrl);
                    // The context is cast to Activity at click time, so the adapter must be built
                    // with an Activity.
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

        } else {
            // Rows for every childType other than 1 use my_comment_list_item2_ebase.
            OtherCommentViewHolder otherCommentViewHolder = new OtherCommentViewHolder();
            if (convertView == null || (convertView != null && !(convertView.getTag() instanceof OtherCommentViewHolder))) {
                convertView = mInflater.inflate(R.layout.my_comment_list_item2_ebase, null);
                otherCommentViewHolder.init(convertView);
                convertView.setTag(otherCommentViewHolder);
            }

            if (convertView.getTag() instanceof OtherCommentViewHolder) {
                otherCommentViewHolder = (OtherCommentViewHolder) convertView.getTag();
            }

            otherCommentViewHolder.userName.setText(item.senderName);
            MyCommentContentHelper.setContent(otherCommentViewHolder.user_comment, item.content, item.toName);


            // The star row uses the child entry's score and is hidden when that score is 0 or
            // below.
            if (item.child.score > 0) {
                otherCommentViewHolder.score_container.setVisibility(View.VISIBLE);
                setStarScores(otherCommentViewHolder.stars, otherCommentViewHolder.score, item.child.score);
            } else {
                otherCommentViewHolder.score_container.setVisibility(View.GONE);
            }

            otherCommentViewHolder.comment_user_name.setText(item.child.senderName);
            // Both times are formatted inside one try block. If the second call throws, the first
            // time, already formatted, is overwritten with its raw text too.
            try {
                otherCommentViewHolder.comment_time.setText(AppUtils.formatRelativeDate(item.sendTime));
                otherCommentViewHolder.user_comment_time.setText(AppUtils.formatRelativeDate(item.child.sendTime));
            } catch (Throwable e) {
                otherCommentViewHolder.comment_time.setText(item.sendTime);
                otherCommentViewHolder.user_comment_time.setText(item.child.sendTime);
            }

            setHeader(otherCommentViewHolder.user_img, item.senderHeader);

            otherCommentViewHolder.user_img.setVip(item.isVip == 1 ? true : false, item.headFrameUrl);
            String bookName = context.getResources().getString(R.string.reply_to);

            otherCommentViewHolder.bookname.setText(item.child.bookName);
            // INVISIBLE keeps the space of the book name and icon, so the row's layout stays the
            // same without a book.
            if (TextUtils.isEmpty(item.child.bookName)) {
                otherCommentViewHolder.bookreadimg.setVisibility(View.INVISIBLE);
                otherCommentViewHolder.bookname.setVisibility(View.INVISIBLE);
            } else {
                otherCommentViewHolder.bookreadimg.setVisibility(View.VISIBLE);
                otherCommentViewHolder.bookname.setVisibility(View.VISIBLE);
            }
            // The child's title is shown only when it is non-empty; GONE removes its space, and a
            // recycled row loses any old title.
            if (!TextUtils.isEmpty(item.child.title)) {
                otherCommentViewHolder.comment_title.setText(item.child.title);
                otherCommentViewHolder.comment_title.setVisibility(View.VISIBLE);
            } else {
                otherCommentViewHolder.comment_title.setVisibility(View.GONE);
            }

            // The child's text is set the same way as the item's own comment, using the child's
            // content and toName.
            MyCommentContentHelper.setContent(otherCommentViewHolder.comment_user_comment, item.child.content, item.child.toName);

            final String detailUrl = item.detailUrl;
            // With no book name the listener is set to null, so tapping bookread does nothing and
            // no old listener stays on a reused row.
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
            // A tap on the row outside bookread opens the item's comment URL.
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
     * Holder for childType-1 ebase rows; it also binds the star text and score_container used by
     * setStarScores.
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
        View score_container;

        /**
         * Every id must exist in my_comment_list_item_ebase, because getView uses each of these
         * views without a null check.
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
            stars = (TextView) v.findViewById(R.id.stars);
            score = (TextView) v.findViewById(R.id.score);
            score_container = v.findViewById(R.id.score_container);
        }
    }

    /**
     * Holder for ebase rows of the second layout; it adds the star views, score container and
     * child comment title.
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
        TextView stars;
        View score_container;
        TextView comment_user_comment;
        View bookread;
        View bookreadimg;
        TextView comment_title;

        /**
         * Every id must exist in my_comment_list_item2_ebase; comment_title, stars and
         * score_container are used here and have no counterpart in the parent's holder.
         */
        void init(View v) {
            userName = (TextView) v.findViewById(R.id.user_name);
            user_comment = (TextView) v.findViewById(R.id.user_comment);
            bookname = (TextView) v.findViewById(R.id.book_name);
            comment_time = (TextView) v.findViewById(R.id.comment_time);
            user_comment_time = (TextView) v.findViewById(R.id.user_comment_time);
            user_img = (UserHeadView) v.findViewById(R.id.user_img);
            comment_user_name = (TextView) v.findViewById(R.id.comment_user_name);
            stars = (TextView) v.findViewById(R.id.stars);
            score = (TextView) v.findViewById(R.id.score);
            comment_title = (TextView) v.findViewById(R.id.comment_title);
            comment_user_comment = (TextView) v.findViewById(R.id.comment_user_comment);
            bookread = (View) v.findViewById(R.id.book_read);
            bookreadimg = (View) v.findViewById(R.id.book_read_img);
            score_container = v.findViewById(R.id.score_container);
        }
    }
}
