/*
 * Renders a user's book comments. Each row shows one book (cover, score, category, description,
 * title, author) above a nested list of that book's comments, which is driven by its own
 * CommentItemAdapter. Three listeners are built once in the constructor and shared by all rows:
 * one opens the book link stored as a view tag, one toggles the book's expanded state together
 * with the nested adapter's expandAll, and one copies a comment's text to the clipboard. Rows are
 * reused through a tagged CommentViewHolder, and getView pushes owner info into the nested adapter
 * on every call, so later setOwnerInfo calls take effect.
 */
package com.tormelin.mvp.personal.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.analytics.ReportSender;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.ExpandableHeightListView;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.text.DecimalFormat;
import java.util.Calendar;

public class PersonCommentAdapter extends SelectableDataAdapter<BookCommentItem> {

    // View tag keys for the book link and the expandable book item
    private static int TAG_HREF_KEY = -1504691825;
    private static int TAG_ITEM_KEY = 1789393285;
    private boolean isOwner;
    private String ownerName;

    private View.OnClickListener hrefClickListener;
    private View.OnClickListener expandClickListener;
    private View.OnLongClickListener copyLongClickListener;

    public PersonCommentAdapter(Context context) {
        super(context);

        hrefClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppUtils.isFrameEnabled gates the click using the view id and a 1000 interval;
                // when it returns false the click is ignored.
                if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
                    return;
                }

                ReportSender.report("Click", "", "20010216");

                // The tag is set from book.href in bind, so a null href leaves no String tag and
                // nothing is dispatched.
                if (v.getTag(TAG_HREF_KEY) instanceof String) {
                    // The dispatcher needs an Activity, so a view not hosted in one does nothing.
                    final Activity activity = ActivityUtils.getActivity(v);
                    if (activity != null) {
                        NdActionDispatcher.create(activity).dispatchWithClickId(null, String.valueOf((v.getTag
                                (TAG_HREF_KEY))), null, null, true, 0);
                    }
                }

            }
        };


        expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.isFrameEnabled(v.getId(), 1000)) {
                    return;
                }


                CommentItemAdapter adapter = null;
                // The nested adapter is the label's plain tag, set once in the holder constructor;
                // toggling expandAll and notifying makes its getCount switch between the limit and
                // the full list.
                if (v.getTag() instanceof CommentItemAdapter) {
                    ((CommentItemAdapter) v.getTag()).expandAll = !((CommentItemAdapter) v.getTag()).expandAll;
                    ((CommentItemAdapter) v.getTag()).notifyDataSetChanged();
                    adapter = (CommentItemAdapter) v.getTag();
                }

                // bind replaces this keyed tag each time, so the flag flips on the book currently
                // shown; the next bind copies it back into expandAll, which keeps the state across
                // recycling.
                Object data = v.getTag(TAG_ITEM_KEY);
                if (data instanceof BookCommentItem) {
                    ((BookCommentItem) data).expanded = !((BookCommentItem) data).expanded;
                }

                // The last setText decides the label: sign_closed when expanded and sign_expand
                // when collapsed, matching what bind shows.
                if (v instanceof TextView) {
                    String text = "";
                    if (adapter != null) {
                        text = String.format(ResourceUtil.getString(R.string.more_comment), adapter.getHiddenCount());
                        if (adapter.expandAll) {
                            text = "Less";
                        }
                    }
                    ((TextView) v).setText(text);

                    ((TextView) v).setText(!((CommentItemAdapter) v.getTag()).expandAll ? R.string.sign_expand : R.string.sign_closed);
                }

            }
        };


        copyLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The tag is the raw comment content set in CommentItemHolder.bind.
                CharSequence s = (CharSequence) v.getTag();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(s);

                // Records the copy time in milliseconds under the key lastcliptime in the default
                // MmkvHelper store.
                MmkvHelper.getDefault().putLong("lastcliptime", Calendar.getInstance().getTimeInMillis());

                ToastHelper.queueShortRes(R.string.hint_copied_to_clipboard);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        };
    }

    /**
     * Takes effect on the next getView, which passes these values into each row's nested adapter.
     */
    public void setOwnerInfo(boolean isOwner, String ownerName) {
        this.isOwner = isOwner;
        this.ownerName = ownerName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_comment_item_layout, null);
            holder = new CommentViewHolder(convertView);
            holder.setOwnerInfo(isOwner, ownerName);
            holder.setClickListeners(hrefClickListener, expandClickListener);
            holder.setLongClickListener(copyLongClickListener);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
            // Repeated when a row is reused, so a change to owner info also reaches recycled rows.
            holder.setOwnerInfo(isOwner, ownerName);
        }
        holder.bind(getItem(position));
        return convertView;
    }


    /**
     * Used only as a holder of view references; this ListView-style adapter keeps it in the row's
     * tag rather than in a RecyclerView.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {

        public IconView author, anchor;
        public IconView icon;
        public TextView title;
        public TextView subTitle;
        public TextView introduce;
        public StyleBookCoverView cover;
        public TextView star;

        public StriketTextView starInfo;
        public View rightMore;
        public View container;

        private View rootView;
        private TextView capacity;
        private ExpandableHeightListView commentList;
        private TextView extendText;
        private View oldWinView;
        private CommentItemAdapter commentAdapter;

        public CommentViewHolder(View view) {
            super(view);
            rootView = view;
            commentList = view.findViewById(R.id.comment_list);
            commentList.setExpanded(true);
            // Each row owns one nested adapter for its lifetime; rebinding replaces its data
            // rather than creating a new adapter.
            commentAdapter = new CommentItemAdapter(view.getContext());
            commentList.setAdapter(commentAdapter);

            cover = (StyleBookCoverView) rootView.findViewById(R.id.cover);

            int whiteColor = rootView.getContext().getResources().getColor(R.color.win_mix_author_color);

            title = (TextView) rootView.findViewById(R.id.title);
            star = (TextView) rootView.findViewById(R.id.star);
            author = (IconView) rootView.findViewById(R.id.author);
            author.setLabelTextSize(12, 12);
            author.setLabelColor(whiteColor, whiteColor);

            anchor = (IconView) rootView.findViewById(R.id.anchor);
            // The anchor view may be absent from the layout, so it is styled only when found.
            if (anchor != null) {
                anchor.setLabelTextSize(12, 12);
                anchor.setLabelColor(whiteColor, whiteColor);
            }
            starInfo = (StriketTextView) rootView.findViewById(R.id.starInfo);
            icon = (IconView) rootView.findViewById(R.id.iconView);
            icon.setIconHorizontalAlign(false);
            subTitle = (TextView) rootView.findViewById(R.id.subTitle);
            rightMore = rootView.findViewById(R.id.rightMore);
            introduce = (TextView) rootView.findViewById(R.id.introduce);
            cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
            cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));

            capacity = (TextView) rootView.findViewById(R.id.capacity);
            container = rootView.findViewById(R.id.container);

            extendText = (TextView) rootView.findViewById(R.id.extend_tv);
            // The plain tag carries the nested adapter for the expand listener; the keyed
            // TAG_ITEM_KEY tag set in bind carries the book item.
            extendText.setTag(commentAdapter);
            oldWinView = rootView.findViewById(R.id.test_win_old_id);
        }

        public void bind(BookCommentItem item) {
            ProtocolData.BookComment_Book book = item.book;

            cover.setDrawablePullover(DrawablePulloverHolder.getPuller());
            cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
            cover.setImageUrl(book.coverUrl);
            try {
                // A null or non-numeric score throws, and the catch hides the score view; e.g. "7"
                // shows as 7.0 and "8.46" as 8.5, each followed by the point suffix.
                double d = Double.parseDouble(book.score);
                DecimalFormat df = new DecimalFormat("0.0");
                String sScore = df.format(d);
                star.setText(sScore + rootView.getContext().getString(R.string.point_string));
                star.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                star.setVisibility(View.GONE);
                e.printStackTrace();
            }
            // Visibility is set both ways because the same row view is rebound to different books.
            if (!TextUtils.isEmpty(book.cateName)) {
                capacity.setText(book.cateName);
                capacity.setVisibility(View.VISIBLE);
            } else {
                capacity.setVisibility(View.GONE);
            }

            introduce.setText(book.desc);
            title.setText(book.bookName);
            author.setIcon(book.authorName);

            // Copied from the item before the new comments are set, so a recycled nested adapter
            // does not keep the previous book's expansion.
            commentAdapter.expandAll = item.expanded;
            commentAdapter.setDataArray(book.comments);
            oldWinView.setTag(TAG_HREF_KEY, book.href);

            // The expand label appears only for more than five comments, which is when the
            // collapsed limit would hide some.
            extendText.setVisibility(book.comments.size() > 5 ? View.VISIBLE : View.GONE);
            extendText.setTag(TAG_ITEM_KEY, item);
            extendText.setText(!item.expanded ? R.string.sign_expand : R.string.sign_closed);

            // Asks for a new layout because the nested list's height changes with the number of
            // comments it shows.
            commentList.requestLayout();
        }

        /**
         * Sets expansion on the nested adapter and refreshes it; it does not update the item's
         * flag or the label text.
         */
        public void setExpanded(boolean expanded) {
            commentAdapter.expandAll = expanded;
            commentAdapter.notifyDataSetChanged();
        }

        public void setClickListeners(View.OnClickListener hrefClickListener, View.OnClickListener expandClickListener) {
            this.oldWinView.setOnClickListener(hrefClickListener);
            this.extendText.setOnClickListener(expandClickListener);
        }

        public void setLongClickListener(View.OnLongClickListener longClickListener) {
            commentAdapter.setLongClickListener(longClickListener);
        }

        /**
         * The second argument is passed on as the nested adapter's userInfo, which is used for the
         * avatar VIP badge.
         */
        public void setOwnerInfo(boolean isOwner, String containerStyle) {
            this.commentAdapter.setOwnerInfo(isOwner, containerStyle);
        }
    }
}
