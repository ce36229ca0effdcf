/*
 * Extends the content message row with reply text, an optional picture, a reply link and a
 * helpful/not-helpful vote pair. The superclass binds first; this class then shows each part only
 * when its msgTrans field is non-empty and tags the clickable views with the entry under
 * R.id.style_click_wrap_data so the shared listeners can read which entry was touched. The vote
 * panel appears only for a numeric reply id above zero. The picture's box is sized from a "size"
 * parameter in its URL, keeping its aspect ratio and capped at the available width.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.MsgTransform;

/**
 * 带回复的消息视图控制器
 */
public class MessageReplyHolder extends MessageListAdapter.ContentMessageHolder {
    private final View smsPanel;
    public TextView contentView;
    public ImageView imageView;
    public TextView helpView;
    public TextView noHelpView;
    public TextView linkView;
    /**
     * Shown, together with the divider, only when the reply id parses to a number above zero.
     */
    private final View votePanel;
    private final View dividerView;

    public MessageReplyHolder(View view, MessageMetaData.Entry entry
            , View.OnClickListener itemClickListener
            , View.OnClickListener clickListener
            , View.OnLongClickListener longClickListener
            , View.OnClickListener resendClickListener
            , View.OnClickListener imageClickListener) {
        super(view, entry, itemClickListener, clickListener, longClickListener, resendClickListener);
        smsPanel = view.findViewById(R.id.sms_);
        contentView = (TextView) view.findViewById(R.id.content);
        imageView = (ImageView) view.findViewById(R.id.image);
        linkView = (TextView) view.findViewById(R.id.link);
        helpView = (TextView) view.findViewById(R.id.help);
        noHelpView = (TextView) view.findViewById(R.id.no_help);
        dividerView = view.findViewById(R.id.divider_vote);
        votePanel = view.findViewById(R.id.panel_vote);

        imageView.setOnClickListener(imageClickListener);

        // Selector drawables switch to the highlighted icon when the view is selected, which
        // bindData sets from the stored vote.
        Drawable helpDrawable = DrawableFactory.createSelectedSelector(
                ResourceUtil.getDrawable4(R.drawable.icon_help),
                ResourceUtil.getDrawable4(R.drawable.icon_help_select)
        );
        Drawable noHelpDrawable = DrawableFactory.createSelectedSelector(
                ResourceUtil.getDrawable4(R.drawable.icon_no_help),
                ResourceUtil.getDrawable4(R.drawable.icon_no_help_select)
        );
        helpView.setCompoundDrawablesWithIntrinsicBounds(helpDrawable, null, null, null);
        noHelpView.setCompoundDrawablesWithIntrinsicBounds(noHelpDrawable, null, null, null);
        // Help, no-help and link share one click listener, which can read the entry from each
        // view's tag set in bindData.
        helpView.setOnClickListener(clickListener);
        noHelpView.setOnClickListener(clickListener);
        linkView.setOnClickListener(clickListener);
    }

    @Override
    protected void bindData(MessageMetaData.Entry entry) {
        super.bindData(entry);

        MsgTransform msgTrans = entry.msgTrans;
        if (msgTrans == null) return;

        boolean hasContent = !StringUtil.isEmpty(msgTrans.content);
        contentView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        if (hasContent) {
            // Links are drawn white on reply entries and in a fixed accent color otherwise; the
            // same rule colors the reply link below.
            ViewHelper.setLinkTextWithColor(getContext(), contentView, LocaleHelper.localizeText(entry.msgTrans.content), null, 1, entry.isReply ? Color.WHITE : Color.parseColor("#3399ff"));
        }

        boolean hasBigImage = !StringUtil.isEmpty(entry.msgTrans.bigPicture);

        // The image is clickable only when a big picture exists, and only then does it get the
        // entry tag.
        imageView.setClickable(hasBigImage);
        if (hasBigImage) {
            imageView.setTag(R.id.style_click_wrap_data, entry);
        }

        boolean hasLinkUrl = !StringUtil.isEmpty(entry.msgTrans.replyLinkUrl);
        linkView.setVisibility(hasLinkUrl ? View.VISIBLE : View.GONE);
        linkView.setTag(R.id.style_click_wrap_data, entry);
        if (hasLinkUrl) {
            String replyLinkUrlText = LocaleHelper.localizeText(entry.msgTrans.replyLinkUrl);

            // Only one trailing "<br>" is removed, matched without regard to case: "Open page<BR>"
            // becomes "Open page".
            if (replyLinkUrlText.toLowerCase().endsWith("<br>")) {
                int index = replyLinkUrlText.toLowerCase().lastIndexOf("<br>");
                replyLinkUrlText = replyLinkUrlText.substring(0, index);
            }

            ViewHelper.setLinkTextWithColor(getContext(), linkView,
                    replyLinkUrlText, null, 1, entry.isReply ? Color.WHITE : Color.parseColor("#3399ff"));
        }

        boolean hasVote = false;
        // A missing or non-numeric reply id throws here and is swallowed, leaving the vote panel
        // hidden.
        try {
            long replyId = Long.valueOf(entry.msgTrans.replyId);
            hasVote = replyId > 0;
        } catch (Throwable ignored) {
        }
        dividerView.setVisibility(hasVote ? View.VISIBLE : View.GONE);
        votePanel.setVisibility(hasVote ? View.VISIBLE : View.GONE);
        // Rows with votes keep a minimum width of 223 dp; other rows drop it back to 0.
        smsPanel.setMinimumWidth(hasVote ? AppUtils.getFrameDpInt(223.0F) : 0);
        if (hasVote) {
            helpView.setTag(R.id.style_click_wrap_data, entry);
            noHelpView.setTag(R.id.style_click_wrap_data, entry);

            // A positive vote selects help, a negative vote selects no-help, and 0 leaves both
            // unselected.
            helpView.setSelected(entry.msgTrans.vote > 0);
            noHelpView.setSelected(entry.msgTrans.vote < 0);
        }

        hasContent = !StringUtil.isEmpty(entry.msgTrans.picture);
        imageView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        if (hasContent) {
            ViewGroup.LayoutParams lps = imageView.getLayoutParams();
            // Width starts as wrap content and stays that way when the URL gives no usable size.
            lps.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            DrawablePulloverHolder.getPuller().pullForImageView(entry.msgTrans.picture, R.drawable.default_mask, imageView);

            // 图片尺寸由url的size参数给出，格式为“宽|高”
            int imageWidth = 0;
            float imageHeight = 0f;
            float expectWHRatio = 0f;
            // A "size" such as "600|400" gives a width of 600 and a ratio of 1.5; a missing
            // parameter, a missing second part or a non-number leaves the ratio at 0 and skips the
            // resizing.
            try {
                Uri picUri = Uri.parse(entry.msgTrans.picture);
                String query = picUri.getQueryParameter("size");
                if (!StringUtil.isEmpty(query)) {
                    String[] sizeInfo = query.split("\\|");
                    imageWidth = Integer.valueOf(sizeInfo[0]);
                    imageHeight = Float.valueOf(sizeInfo[1]);
                    expectWHRatio = imageWidth / imageHeight;
                }
            } catch (Throwable ignored) {
            }

            if (expectWHRatio > 0f) {
                // The whole row is measured at the screen width with unbounded height so the
                // content panel reports a width before layout.
                getRoot().measure(
                        View.MeasureSpec.makeMeasureSpec(getRoot().getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY)
                        , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );

                // Available width is the content panel's inner width minus the bubble's padding
                // and the image's horizontal margins.
                int containerWidth = msgContentPanel.getMeasuredWidth() - msgContentPanel.getPaddingLeft() - msgContentPanel.getPaddingRight();

                containerWidth = containerWidth - smsPanel.getPaddingLeft() - smsPanel.getPaddingRight();

                if (lps instanceof ViewGroup.MarginLayoutParams) {
                    containerWidth -= ((ViewGroup.MarginLayoutParams) lps).leftMargin + ((ViewGroup.MarginLayoutParams) lps).rightMargin;
                }

                // The image is at least its measured width or the URL width, whichever is larger,
                // but never wider than the space; height follows the ratio. Example: URL width
                // 600, ratio 1.5 and 500 px of space give 500 x 333.
                int width = Math.min(Math.max(imageView.getMeasuredWidth(), imageWidth), containerWidth);
                lps.width = width;
                lps.height = (int) (width / expectWHRatio);

                imageView.setLayoutParams(lps);
            }
        }
    }
}
