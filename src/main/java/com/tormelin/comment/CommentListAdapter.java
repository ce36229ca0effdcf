/*
 * Shows a list of comments, binding each ProtocolData.DataItemList into a row. A row has an
 * avatar, name, rating, status text, chapter name, a strip of sub-title images, and an optional
 * panel with likes and up to five replies. Every clickable view in a row stores its data in the
 * style_click_wrap_data tag and uses the adapter as its click listener. onClick then decides what
 * to do from the view id and the tag's type. The reply panel is inflated from a ViewStub the first
 * time a row needs it and is then kept by the holder.
 */
package com.tormelin.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.ImageDensity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.CommentContentResolver;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.ui.util.TextMeasureUtil;
import com.tormelin.util.ActivityUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表.
 */

public class CommentListAdapter extends AbsRecycleViewAdapter<ProtocolData.DataItemList, CommentListAdapter.CommentListViewHolder>
        implements View.OnClickListener {

    /**
     * Receives clicks on a row's action button. It must be set through setActionListener before
     * any action button is clicked.
     */
    private OnActionClickListener actionListener;

    public CommentListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public CommentListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View item = inflateView(R.layout.list_item_comment);
        // The adapter serves as both owner and click listener of each holder, so clicks from every
        // row come back to onClick.
        return new CommentListViewHolder(this, item, this);
    }

    public void setActionListener(OnActionClickListener actionListener) {
        this.actionListener = actionListener;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks are acted on only inside a BaseActivity. The tracking call at the end runs in
        // every case.
        Activity activity = ActivityUtils.getActivity(v);
        if (activity instanceof BaseActivity) {
            BaseActivity ba = (BaseActivity) activity;
            Object tag = v.getTag(R.id.style_click_wrap_data);
            // The action button carries its DataItemList and goes to the action listener. Other
            // views are told apart by tag type. A String (avatar or name link) is run as an
            // action. A CommentsReplyItem opens that reply author's page using replyHref and
            // userName. A DataItemList, which the more-replies button carries, runs its href.
            switch (v.getId()) {
                case R.id.action:
                    actionListener.onActionClick(v, (ProtocolData.DataItemList) tag);
                    break;
                default:
                    if (tag instanceof String)
                        ba.executeNdAction((String) tag);
                    else if (tag instanceof ProtocolData.CommentsReplyItem) {
                        ProtocolData.CommentsReplyItem item = (ProtocolData.CommentsReplyItem) tag;
                        NdActionDispatcher.startReaduserdo(ba, item.replyHref, item.userName, null, null);
                    } else if (tag instanceof ProtocolData.DataItemList) {
                        ba.executeNdAction(((ProtocolData.DataItemList) tag).href);
                    }
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Feeds the horizontal strip of sub-title image URLs, one holder per URL.
     */
    private static class SubTitleImagesAdapter extends AbsRecycleViewAdapter<String, ImageHolder> {

        public SubTitleImagesAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ImageHolder(inflateView(R.layout.comment_sub_title_images));
        }
    }

    private static class ImageHolder extends AbsRecycleViewHolder<String> {
        ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }

        @Override
        public void bindData(String item, int pos) {
            // The URL passes through ImageDensity.appendDefaultDensity before it is loaded into
            // the image view.
            DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(item), 0, imageView);
        }
    }

    /**
     * Views are looked up and listeners set once in the constructor. bindData runs for each item
     * shown and must set every view it may have changed, because holders are reused across items.
     */
    public static class CommentListViewHolder extends AbsRecycleViewHolder<ProtocolData.DataItemList> {
        private UserHeadView avatar;
        private View actionButton;
        private TextView content;
        private TextView name;
        private TextView score;
        private TextView stateInfo;
        private RecyclerView subTitleImages;
        private SubTitleImagesAdapter subTitleAdapter;
        private ImageView level;
        private TextView chapterName;
        private Space lastSpace;
        private ViewStub childPanel;
        /**
         * Asked whether the bound item is the adapter's last one, which decides whether the
         * trailing space is shown.
         */
        private AbsRecycleViewAdapter adapter;
        private View.OnClickListener clickListener;
        /**
         * Stays null until a bound item first has replies or likes. After that the inflated panel
         * is reused and only shown or hidden.
         */
        private ReplyViews replyViews;

        public CommentListViewHolder(AbsRecycleViewAdapter adapter, View itemView, View.OnClickListener listener) {
            super(itemView);
            this.adapter = adapter;
            this.clickListener = listener;

            Context context = itemView.getContext();

            content = itemView.findViewById(R.id.content);
            lastSpace = itemView.findViewById(R.id.last_space);

            avatar = itemView.findViewById(R.id.avatar);
            // The avatar, name and action button share the adapter's listener. The data each one
            // acts on is attached as a tag in bindData.
            avatar.setOnClickListener(listener);
            name = itemView.findViewById(R.id.name);
            score = itemView.findViewById(R.id.score);
            {
                // Gives the score label a tinted background with 2dp rounded corners.
                ViewCompat.setBackground(score, DrawableFactory.createRoundRect(context, Color.parseColor("#1af19f3a"), AppUtils.dpToPxInt(2.0f)));
            }
            stateInfo = itemView.findViewById(R.id.state_info);

            subTitleImages = itemView.findViewById(R.id.sub_title_images);
            {
                // Sub-title images scroll horizontally with their own adapter, which is created
                // once per holder.
                subTitleImages.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                subTitleAdapter = new SubTitleImagesAdapter(context);
                subTitleImages.setAdapter(subTitleAdapter);
            }

            level = itemView.findViewById(R.id.level);
            chapterName = itemView.findViewById(R.id.chapter_name);
            childPanel = itemView.findViewById(R.id.child_panel);
            actionButton = itemView.findViewById(R.id.action);
            actionButton.setOnClickListener(listener);
            name.setOnClickListener(listener);
        }

        @Override
        public void bindData(ProtocolData.DataItemList item, int pos) {

            // Comment text passes through three steps: CommentContentResolver.turn, then
            // ContentFormatter.format, then smiley spans.
            String spanStr = CommentContentResolver.turn(item.content);

            CharSequence formatterText = ContentFormatter.format(spanStr);
            SpannableStringBuilder spannableString = Smileyhelper.getInstance().spanNormalSmileys(
                    new SpannableStringBuilder(formatterText)
            );
            content.setText(spannableString);

            avatar.setHeadUrl(item.img);
            avatar.setVip(item.isVip == 1, item.headFrameUrl);
            // The user link is tagged on both avatar and name, so clicking either one runs it
            // through executeNdAction.
            avatar.setTag(R.id.style_click_wrap_data, item.userNameHref);

            formatterText = ContentFormatter.format(item.userName);
            spannableString = Smileyhelper.getInstance().spanNormalSmileys(new SpannableStringBuilder(formatterText));
            name.setText(spannableString);
            name.setTag(R.id.style_click_wrap_data, item.userNameHref);

            boolean showLevel = !StringUtil.isEmpty(item.levelImgUrl);
            level.setVisibility(showLevel ? View.VISIBLE : View.GONE);
            if (showLevel) {
                DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(item.levelImgUrl), 0, level);
            }

            List<String> imgUrls = new ArrayList<>();
            String subTitleAll = item.subTitle;
            // subTitle is a comma-separated list of image URLs. Entries are trimmed and blank ones
            // dropped, so "a.png, ,b.png" gives [a.png, b.png]. An empty result hides the strip.
            for (String it : subTitleAll.split(",")) {
                if (!StringUtil.isEmpty(it.trim()))
                    imgUrls.add(it.trim());
            }
            boolean show = imgUrls.size() > 0;
            subTitleImages.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                subTitleAdapter.setDataArray(imgUrls);
            }

            show = item.score > 0;
            score.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                // A score is shown with ".0" and the point_string text appended, so a score of 4
                // becomes "4.0" followed by that text. A score of 0 or less hides the label.
                score.setText("" + item.score + ".0" + ResourceUtil.getString(R.string.point_string));
            }

            show = !StringUtil.isEmpty(item.statInfo);
            stateInfo.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                // If formatRelativeDate returns something not equal to the raw string, that result is
                // used. Otherwise the raw string goes through ContentFormatter. Any failure is
                // logged and leaves the view's previous text.
                try {
                    CharSequence statInfo = AppUtils.formatRelativeDate(item.statInfo);
                    if (!item.statInfo.equals(statInfo))
                        stateInfo.setText(statInfo);
                    else
                        stateInfo.setText(ContentFormatter.format(item.statInfo));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // The whole item is tagged on the action button so onClick can pass it to the action
            // listener.
            actionButton.setTag(R.id.style_click_wrap_data, item);

            chapterName.setText(item.chapterName);
            chapterName.setVisibility(TextUtils.isEmpty(item.chapterName) ? View.GONE : View.VISIBLE);

            // The trailing space is shown only under the adapter's last item.
            lastSpace.setVisibility(adapter.isLast(item) ? View.VISIBLE : View.GONE);

            {
                // The panel is needed when there is at least one reply or the like list text is
                // not empty.
                boolean hasReply = (item.replyList != null && item.replyList.size() > 0) || (item.supportList != null && !TextUtils.isEmpty(item.supportList));
                if (hasReply && replyViews == null) {
                    replyViews = new ReplyViews();
                    // ViewStub.inflate replaces the stub and can only run once. Its result is kept
                    // in replyViews, and later binds only toggle its visibility.
                    replyViews.bind(childPanel.inflate());
                }
                if (replyViews != null)
                    replyViews.rootView.setVisibility(hasReply ? View.VISIBLE : View.GONE);

                // Without replies or likes the rest of the panel setup is skipped. If the panel
                // exists, it was just hidden.
                if (!hasReply)
                    return;

                String objText = item.supportList;
                // The total reply count comes from msgCount, not from the size of replyList.
                int replyCount = PortalFormUtils.parseIntOrZero(item.msgCount);

                hasReply = !TextUtils.isEmpty(objText);
                replyViews.supportList.setVisibility(hasReply ? View.VISIBLE : View.GONE);
                // The divider between likes and replies appears only when there is like text and a
                // reply count above 0.
                replyViews.childDivider.setVisibility(hasReply && replyCount > 0 ? View.VISIBLE : View.GONE);

                int totalUp = 0;
                try {
                    // If upCount cannot be parsed, the total stays 0 and the error is printed.
                    totalUp = Integer.valueOf(item.upCount);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                int[] size = AppUtils.getScreenSizeCached();
                // The like list text is measured at 11sp and compared with the first value from
                // AppUtils.getScreenSizeCached() minus 93dp.
                float width = TextMeasureUtil.measureTextWidth(objText, AppUtils.spToPx(11.0f));
                // 点赞列表超出可用宽度时显示总点赞数
                show = width > (size[0] - AppUtils.dpToPxInt(93.0f));
                replyViews.totalSupportCount.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show)
                    replyViews.totalSupportCount.setText("(" + ResourceUtil.getFormattedString(R.string.zan_format, totalUp) + ")");
                replyViews.supportList.setText(objText);

                {
                    int replySize = item.replyList != null ? item.replyList.size() : 0;
                    final int childSize = 5;
                    // There are five fixed reply slots. Slot i shows reply i when it exists and is
                    // hidden otherwise, so replies after the fifth are not listed here.
                    for (int i = 0; i < childSize; i++) {
                        if (i < replySize) {
                            ProtocolData.CommentsReplyItem replyItem = item.replyList.get(i);
                            // Each reply's text is built from its content, author name and
                            // addressee name, then formatted and given smiley spans.
                            String replySpanStr = CommentContentResolver.turn(replyItem.content, replyItem.userName, replyItem.toName);
                            CharSequence text = ContentFormatter.format(replySpanStr);
                            CharSequence replyText = Smileyhelper.getInstance().spanSmileys(
                                    new SpannableStringBuilder(text));
                            replyViews.commentViews[i].setText(replyText);
                            replyViews.commentViews[i].setOnClickListener(clickListener);
                            replyViews.commentViews[i].setTag(R.id.style_click_wrap_data, replyItem);
                        }
                        replyViews.commentViews[i].setVisibility(i < replySize ? View.VISIBLE : View.GONE);

                        // For example, 3 replies show dividers 0 and 1 and hide dividers 2 to 4.
                        // With 5 or more replies all five dividers show, since every slot index is
                        // below replySize.
                        if (replySize <= 4) {
                            // 不到5条评论时隐藏最后一条评论的分割线
                            replyViews.dividers[i].setVisibility(i < (replySize - 1) ? View.VISIBLE : View.GONE);
                        } else {
                            replyViews.dividers[i].setVisibility(i < replySize ? View.VISIBLE : View.GONE);
                        }
                    }
                }

                // The button appears only when msgCount is above 5 and shows the replies beyond
                // the first five; msgCount 12 gives 7. It carries the item, so onClick runs the
                // item's href.
                show = replyCount > 5;
                replyViews.moreButton.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    replyViews.moreButton.setBackgroundResource(R.drawable.bg_style_item_selector);
                    replyViews.moreButton.setOnClickListener(clickListener);
                    replyViews.moreButton.setText(String.format(ResourceUtil.getString(R.string.more_comment), replyCount - 5));
                    replyViews.moreButton.setTag(R.id.style_click_wrap_data, item);
                }
            }
        }
    }

    /**
     * Gets the clicked action button view and the comment item bound to its row.
     */
    public interface OnActionClickListener {
        void onActionClick(View v, ProtocolData.DataItemList item);
    }

    /**
     * Looks up the reply panel's views once after inflation. commentViews and dividers list the
     * five slots in the same order, so index i of one matches index i of the other.
     */
    static class ReplyViews {
        TextView supportList;
        TextView totalSupportCount;
        TextView commentTv1;
        TextView commentTv2;
        TextView commentTv3;
        TextView commentTv4;
        TextView commentTv5;
        TextView divider1;
        TextView divider2;
        TextView divider3;
        TextView divider4;
        TextView divider5;
        TextView moreButton;
        TextView[] commentViews;
        TextView[] dividers;
        View rootView;
        View childDivider;

        public void bind(View view) {
            supportList = view.findViewById(R.id.supportList);
            totalSupportCount = view.findViewById(R.id.total_support_count);
            commentTv1 = view.findViewById(R.id.commentTV1);
            commentTv2 = view.findViewById(R.id.commentTV2);
            commentTv3 = view.findViewById(R.id.commentTV3);
            commentTv4 = view.findViewById(R.id.commentTV4);
            commentTv5 = view.findViewById(R.id.commentTV5);
            divider1 = view.findViewById(R.id.comment_divider1);
            divider2 = view.findViewById(R.id.comment_divider2);
            divider3 = view.findViewById(R.id.comment_divider3);
            divider4 = view.findViewById(R.id.comment_divider4);
            divider5 = view.findViewById(R.id.comment_divider5);
            childDivider = view.findViewById(R.id.child_driver);

            commentViews = new TextView[]{
                    commentTv1,
                    commentTv2,
                    commentTv3,
                    commentTv4,
                    commentTv5,
            };
            dividers = new TextView[]{
                    divider1,
                    divider2,
                    divider3,
                    divider4,
                    divider5
            };
            moreButton = view.findViewById(R.id.commentMore);
            rootView = view;
        }
    }
}
