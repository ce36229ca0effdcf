/*
 * Lists one book's comments with a collapse limit. Unless expandAll is set, getCount caps the
 * visible rows at limit (five by default), and getHiddenCount reports how many are cut off for the
 * expand label. getView reuses convertView through a tagged CommentItemHolder, which fills in the
 * avatar, nick, formatted content with smileys, date, optional star rating and optional title.
 * Owner info is read at every bind, but the long-click listener is attached only when a row view
 * is first created.
 */
package com.tormelin.mvp.personal.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.SelectableDataAdapter;

public class CommentItemAdapter extends SelectableDataAdapter<ProtocolData.Comment_Item> {

    /**
     * Public so the expand click handler can flip it directly; when true, the limit is ignored and
     * every comment is counted.
     */
    public boolean expandAll = false;
    public static final int DEFAULT_LIMIT = 5;
    private int limit = DEFAULT_LIMIT; // 限制条数

    private View.OnLongClickListener longClickListener;
    private String userInfo;

    public CommentItemAdapter(Context context) {
        super(context);
    }

    /**
     * Example: 8 comments with limit 5 gives 3 hidden, 4 comments gives 0, and any count gives 0
     * while expanded.
     */
    public int getHiddenCount() {
        if (expandAll) {
            return 0;
        }

        if (super.getCount() > limit) {
            return super.getCount() - limit;
        } else {
            return 0;
        }
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Read on every bind to set the avatar's VIP badge; it changes only through setOwnerInfo.
     */
    boolean isOwner = false;

    public void setOwnerInfo(boolean isOwner, String userInfo) {
        this.isOwner = isOwner;
        this.userInfo = userInfo;
    }

    /**
     * ListView sees at most limit rows while collapsed, so the extra comments are never inflated;
     * e.g. 8 items report 5 collapsed and 8 expanded.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        if (count > limit && !expandAll) {
            return limit;
        }
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.person_comment_child_layout, null);
            holder = new CommentItemHolder(convertView);
            // Attached only when a row is first inflated, so a listener set after rows exist does
            // not reach rows that are later recycled.
            holder.setContentLongClickListener(longClickListener);
            convertView.setTag(holder);
        } else {
            holder = (CommentItemHolder) convertView.getTag();
        }
        // isLast hides the divider on the final visible row only when the data holds five items or
        // fewer; with six or more the last row keeps its divider, whether collapsed or expanded.
        holder.bind(getItem(position), (getCount() - 1 == position) && getDataSize() <= 5);
        return convertView;
    }

    class CommentItemHolder {
        private UserHeadView avatar;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private View starLayout;
        private RatingBar ratingBar;
        private View line;
        private TextView titleView;

        public CommentItemHolder(View convertView) {
            avatar = (UserHeadView) convertView.findViewById(R.id.header);
            nameView = (TextView) convertView.findViewById(R.id.name);
            contentView = (TextView) convertView.findViewById(R.id.content);
            timeView = (TextView) convertView.findViewById(R.id.time_tv);
            starLayout = convertView.findViewById(R.id.star_ll);
            ratingBar = (RatingBar) convertView.findViewById(R.id.star);
            line = convertView.findViewById(R.id.line);
            titleView = (TextView) convertView.findViewById(R.id.commentTitle);
        }

        public void bind(ProtocolData.Comment_Item data, boolean isLast) {
            avatar.setHeadUrl(data.headUrl);
            avatar.setVip(isOwner, userInfo);
            nameView.setText(data.nick);
            SpannableStringBuilder builer = new SpannableStringBuilder(ContentFormatter.format(data.content));
            contentView.setText(Smileyhelper.getInstance().spanNormalSmileys(builer));
            // The raw content, not the formatted span, is kept as the tag; the long-click copy
            // listener reads this tag as the text to put on the clipboard.
            contentView.setTag(data.content);
            timeView.setText(AppUtils.formatDate(data.dateTime, true));

            // A score of zero or below hides the whole star row instead of showing an empty
            // rating.
            if (data.commentScore > 0) {
                starLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(data.commentScore);
            } else {
                starLayout.setVisibility(View.GONE);
            }

            // Both branches set visibility because the holder is recycled across comments with
            // different positions.
            if (isLast) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            titleView.setText(data.CommentTitle);
            // An empty or null title hides the title view, so comments without one take no extra
            // space.
            if (TextUtils.isEmpty(data.CommentTitle)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
        }

        public void setContentLongClickListener(View.OnLongClickListener longClickListener) {
            contentView.setOnLongClickListener(longClickListener);
        }
    }

}
