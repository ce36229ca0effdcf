/*
 * Binds a single header row from the first PortalItem_Style3 child: a left icon and label, an
 * optional sort badge, an optional right icon and an optional right label. Clicks go to the whole
 * row and, when a link is given, to the right panel. createHolder finds the views and sets their
 * fixed sizes, colors and skin drawables once per view. bindData fills them for each row and skips
 * a row object the holder already shows.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.IconView;

import java.util.List;

public class TopTxtCreator extends LayoutItemCreator<TopTxtCreator.TopTxtHolder, FormChildItem> {

    private FormChildItem lastData;
    /**
     * In dp; createHolder converts it to pixels for the row's minimum height.
     */
    private static final int MIN_HEIGHT = 55;

    public TopTxtCreator() {
        super(R.layout.style_top_txt);
    }

    @Override
    protected TopTxtHolder createHolder(Context context, View convertView) {
        TopTxtHolder holder = new TopTxtHolder();

        holder.leftLabel = (TextView) convertView.findViewById(R.id.sty_label_left);
        holder.rightLabel = (IconView) convertView.findViewById(R.id.sty_label_right);
        holder.panel = convertView.findViewById(R.id.panel_txt_right);
        holder.rightIcon = (IconView) convertView.findViewById(R.id.icon_right);
        holder.leftIcon = (IconView) convertView.findViewById(R.id.icon_left);
        holder.sortView = (TextView) convertView.findViewById(R.id.sort);
        holder.root = convertView;

        convertView.setMinimumHeight(AppUtils.dpToPxInt(MIN_HEIGHT));
        holder.root.setBackgroundResource(R.drawable.bg_style_item_selector);
        // The sort badge background comes from the skin; bindData later sets this drawable's level
        // for each row.
        ViewUtils.setBackground(holder.sortView,
                SkinManager.getInstance().getDrawable("icon_sort_selector"));

        holder.rightLabel.setLabelColor(SkinManager.getInstance().getColorStateList("uniform_red_gray_selector"));

        holder.leftIcon.setLabelTextSize(13.0F, 13.0F);
        holder.rightIcon.setLabelTextSize(12.0F);
        ColorStateList rightIconTextColor = context.getResources().getColorStateList(
                R.color.win_mix_author_color);
        holder.rightIcon.setLabelColor(rightIconTextColor);
        holder.rightLabel.setLabelTextSize(13.0F, 13.0F);
        holder.rightLabel.setIconShape(AppUtils.getFrameDpInt(11.0F), AppUtils.getFrameDpInt(11.0F));
        holder.rightLabel.setIconHorizontalAlign(false);
        // Clears the remembered row, so the next bindData runs in full.
        lastData = null;
        return holder;
    }

    @Override
    protected void bindData(TopTxtHolder holder, FormChildItem data, IDrawablePullover puller,
                              Context context) {
        // This is an identity check, so the same FormChildItem object is not rebound into the
        // holder that already shows it.
        if (holder.boundItem == data) {
            return;
        } else {
            holder.boundItem = lastData = data;
        }
        List<ProtocolData.PortalItem_BaseStyle> children = lastData.children;
        // With no children, lastData is still recorded and the texts and click links shown
        // before are cleared.
        if (children == null || children.size() == 0) {
            holder.sortView.setVisibility(View.GONE);
            holder.rightIcon.setVisibility(View.GONE);
            holder.rightLabel.setVisibility(View.GONE);
            holder.leftLabel.setText(null);
            holder.leftLabel.setVisibility(View.GONE);
            holder.root.setOnClickListener(null);
            holder.panel.setOnClickListener(null);
            holder.panel.setClickable(false);
            return;
        }
        // Only the first child is used, and it is cast to PortalItem_Style3.
        final ProtocolData.PortalItem_Style3 item = (ProtocolData.PortalItem_Style3) lastData.children.get(0);

        // The badge shows when hasSort passes PortalFormUtils.isTypeOne.
        boolean showSort = PortalFormUtils.isTypeOne(item.hasSort);
        holder.sortView.setVisibility(showSort ? View.VISIBLE : View.GONE);
        if (showSort) {
            try {
                // The level is startIndex + 1, so startIndex 0 sets level 1 and startIndex 2 sets
                // level 3. If the background is null, the exception is printed and binding goes
                // on.
                holder.sortView.getBackground().setLevel(data.startIndex + 1);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // rightInfo wins over author. For example, an empty rightInfo with a set author shows the
        // author through the icon view.
        boolean hasRightIcon = !StringUtil.isEmpty(item.rightInfo)
                || !StringUtil.isEmpty(item.author);
        holder.rightIcon.setVisibility(hasRightIcon ? View.VISIBLE : View.GONE);
        if (hasRightIcon) {
            holder.rightIcon.setDrawablePullover(puller);
            holder.rightIcon.setIconShape(AppUtils.getFrameDpInt(12.0F),
                    AppUtils.getFrameDpInt(12.0F));
            holder.rightIcon.setIcon(
                    !StringUtil.isEmpty(item.rightInfo) ? item.rightInfo : item.author);
        }

        // The left icon is always sized 30 dp square and set, even when leftIcon is empty.
        int iconWidth = AppUtils.dpToPxInt(30.0F);
        holder.leftIcon.setDrawablePullover(puller);
        holder.leftIcon.setIconShape(iconWidth, iconWidth);
        holder.leftIcon.setIcon(item.leftIcon);

        boolean hasRightText = !TextUtils.isEmpty(item.right);
        holder.rightLabel.setVisibility(hasRightText ? View.VISIBLE : View.GONE);
        if (hasRightText) {
            holder.rightLabel.setDrawablePullover(puller);
            holder.rightLabel.setIcon(item.right);
        }

        boolean hasLeftText = !TextUtils.isEmpty(item.left);
        // Only non-empty text is trimmed; empty or null text is passed through and the label is
        // hidden.
        holder.leftLabel.setText(hasLeftText ? item.left.trim() : item.left);
        holder.leftLabel.setVisibility(hasLeftText ? View.VISIBLE : View.GONE);

        StyleClickBinder.bindItemClick(holder.root, lastData, item);
        // The panel gets its own click only with a rightHref. Otherwise its listener is removed
        // and it is made non-clickable, so a reused view does not keep an earlier row's link.
        if (!TextUtils.isEmpty(item.rightHref)) {
            StyleClickBinder.bindItemClickWithLabel(holder.panel, lastData, item, item.rightHref);
        } else {
            holder.panel.setOnClickListener(null);
            holder.panel.setClickable(false);
        }
    }

    public class TopTxtHolder implements ViewHolder {
        public View panel;
        public View root;
        public TextView leftLabel;
        public IconView rightLabel;
        public IconView rightIcon;
        public IconView leftIcon;
        public TextView sortView;
        public FormChildItem boundItem;
    }
}
