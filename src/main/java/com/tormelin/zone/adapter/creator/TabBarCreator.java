/*
 * Renders a tab bar for a style item, with one tab per caption of the style's forms and an
 * optional right-side button taken from the current form. getTabs builds TabInfo arrays and caches
 * them in soft references keyed by the form source's hash code. bindData sets the tabs, the
 * selection and the tag on the group. The shared tab listener reads the item back from that tag,
 * stores the new index in style.currentIndex and calls itemListener.group() so the item is
 * rebuilt. The current form's align value decides whether the tab group stretches across the row
 * or sits beside a visible space with side padding.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.AbstractTabGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.adapter.StyleItem;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.IconView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class TabBarCreator extends LayoutItemCreator<TabBarCreator.TabBarHolder, StyleItem> {

    /**
     * Horizontal padding for bars that are not centred, set to 15 frame-dp in createHolder.
     */
    int padding;

    /**
     * One listener serves every holder, and the item comes from the group's tag set in bindData.
     * Selecting the tab that is already current does nothing.
     */
    private AbstractTabGroup.OnTabChangeListener tabChangeListener = new AbstractTabGroup.OnTabChangeListener() {
        @Override
        public void onTabSelected(AbstractTabGroup tabGroup, int index) {
            StyleItem item = (StyleItem) tabGroup.getTag();
            if (item != null) {

                if (item.style.currentIndex != index) {
                    item.style.currentIndex = index;

                    if (item.itemListener != null) {
                        item.itemListener.group();
                    }
                }
            }
        }
    };

    private StyleItem pageData;

    /**
     * Soft references let the arrays be dropped under memory pressure; they are then rebuilt on
     * demand.
     */
    private SparseArray<SoftReference<AbstractTabGroup.TabInfo[]>> tabCache = new SparseArray<>(20);

    private AbstractTabGroup.TabInfo[] getTabs(Context context, StyleHelper.StyleFormSource styleFormSource) {
        // The key is only the hash code, so two sources with equal hash codes share a cached
        // entry.
        int hashCode = styleFormSource.hashCode();

        AbstractTabGroup.TabInfo[] tabs = null;
        if (tabCache.get(hashCode) != null) {
            tabs = tabCache.get(hashCode).get();

            if (tabs != null) {
                return tabs;
            }
        }

        ArrayList<ProtocolData.PortalForm> forms = styleFormSource.getForms();
        // With no forms, null is returned and nothing is cached.
        if (forms == null || forms.isEmpty())
            return tabs;

        int size = forms.size();
        ArrayList<AbstractTabGroup.TabInfo> tabList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ProtocolData.PortalForm portalForm = styleFormSource.getForms().get(i);
            if (portalForm == null)
                continue;

            // Forms that are null or have an empty caption are skipped. With captions A, empty and
            // B, the result has two tabs, A and B.
            if (TextUtils.isEmpty(portalForm.caption))
                continue;

            tabList.add(new AbstractTabGroup.TabInfo(portalForm.caption));
        }

        // If no caption remains, tabs stays null; the cached SoftReference then yields null, so
        // the next call rebuilds.
        if (!tabList.isEmpty()) {
            tabs = tabList.toArray(new AbstractTabGroup.TabInfo[tabList.size()]);
        }
        tabCache.put(hashCode, new SoftReference<AbstractTabGroup.TabInfo[]>(tabs));
        return tabs;
    }

    public TabBarCreator() {
        super(R.layout.style_panel_top_bar_tab);
    }

    @Override
    protected TabBarHolder createHolder(Context context, View view) {
        TabBarHolder holder = new TabBarHolder();
        holder.tabGroup = (AbstractTabGroup) view.findViewById(R.id.tabGroup);
        // Gives the tab strip a minimum height of 45 frame-dp.
        holder.tabGroup.setMinimumHeight(AppUtils.getFrameDpInt(45));

        holder.label = (IconView) view.findViewById(R.id.top_label_right);
        holder.label.setIconHorizontalAlign(false);
        int size = AppUtils.getFrameDpInt(13);
        holder.label.setIconShape(size, size);
        holder.label.setLabelColor(context.getResources().getColorStateList(R.color.uniform_red_gray_selector));
        holder.label.setLabelTextSize(13);
        holder.label.setIconShape(size, size);
        holder.label.setIconHorizontalAlign(false);

        holder.space = view.findViewById(R.id.space);
        holder.dividerLine = view.findViewById(R.id.dividerLine);
        holder.root = view;

        // padding is a creator-wide field and is recomputed for each new holder.
        padding = AppUtils.getFrameDpInt(15);

        pageData = null;
        return holder;
    }

    @Override
    protected void bindData(TabBarHolder holder, StyleItem item, IDrawablePullover drawablePuller, Context context) {
        // Rebinding the same item into the same holder is skipped.
        if (holder.boundItem == item)
            return;

        holder.boundItem = item;
        pageData = item;

        AbstractTabGroup.TabInfo[] tabs = getTabs(context, item.style);

        holder.tabGroup.setTabs(tabs);
        holder.tabGroup.setTabTextSize(16);
        holder.tabGroup.setTabGravity(Gravity.CENTER);
        holder.tabGroup.setTabTitleColorStateListResource(R.color.book_shop_title_text_selector);

        // The tab background selector is applied only when there are at least two tabs.
        boolean multiTab = tabs.length > 1;
        holder.tabGroup.setTabBackgroundResource(multiTab ? R.drawable.bg_text_selector : 0);

        holder.tabGroup.setOnTabChangeListener(tabChangeListener);
        // The selection is restored from style.currentIndex, and the tag set below lets
        // tabChangeListener find this item.
        holder.tabGroup.setSelectedTabIndex(pageData.style.currentIndex, true);
        holder.tabGroup.setTabParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        holder.tabGroup.setTag(pageData);

        // The right-side label and the alignment both come from the form of the currently selected
        // tab.
        ProtocolData.PortalForm form = item.style.getFormAt(pageData.style.currentIndex);
        boolean hasStyleLabel = !TextUtils.isEmpty(form.tabButtonCaption); // 右上角显示效果样式，如图标
        boolean hasNewStyleLabel = !TextUtils.isEmpty(form.newTabButtonCaption); // 右上角显示效果样式，如图标
        holder.label.setVisibility((hasStyleLabel || hasNewStyleLabel) ? View.VISIBLE : View.GONE);
        // tabButtonCaption takes precedence over newTabButtonCaption. The action URL is taken from
        // the same pair, so the icon and the click target always belong together.
        if (hasStyleLabel) {
            holder.label.setIcon(form.tabButtonCaption);
        } else if(hasNewStyleLabel) {
            holder.label.setIcon(form.newTabButtonCaption);
        }

        String url = "";
        if (hasStyleLabel) {
            url = form.tabButtonAction;
        } else if(hasNewStyleLabel) {
            url = form.newTabButtonAction;
        }
        if (hasStyleLabel || hasNewStyleLabel) {
            StyleClickBinder.bindStyleClick(holder.label, pageData, url);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tabGroup.getLayoutParams();
        // Align CENTER gives weight 1: the tab group fills the row, the space is hidden, side
        // padding is 0 and the divider shows. Any other align gives weight 0: the space shows,
        // padding is 15 frame-dp on both sides and the divider is hidden.
        float weight = NdDataConst.AlignType.CENTER.ordinal() == form.align ? 1f : 0f;
        layoutParams.weight = weight;
        if (weight != layoutParams.weight) {
            layoutParams.weight = weight;
            holder.tabGroup.setLayoutParams(layoutParams);
        }
        holder.space.setVisibility(weight == 1f ? View.GONE : View.VISIBLE);
        holder.root.setPadding(weight == 1f ? 0 : padding, holder.root.getPaddingTop(), weight == 1f ? 0 : padding, holder.root.getPaddingBottom());
        holder.dividerLine.setVisibility(weight == 1f ? View.VISIBLE : View.GONE);

        return;
    }

    /**
     * boundItem lets bindData skip rebinding the same item.
     */
    public static class TabBarHolder implements ViewHolder {
        public AbstractTabGroup<IconView> tabGroup;
        public IconView label;
        public View space;
        public View dividerLine;
        public View root;
        public StyleItem boundItem;
    }
}
