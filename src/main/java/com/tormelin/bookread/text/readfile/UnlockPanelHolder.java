/*
 * Manages the unlock panel inside the chapter pay view. The panel is held as a ViewStub until the
 * first showPanel(true), which inflates it, finds its views, wires the click handlers and applies
 * the theme. Each showPanel then sets visibility and calls bindPayItems, which fills the
 * batch-purchase grid, may append a download-all entry, and sets the auto-buy checkbox from
 * ReadSettings. Clicks leave through PayPanelListener: grid taps call onBuyItem, and checkbox taps
 * save the auto-buy mode and call onCheckChanged.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.util.ActivityUtils;
import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.style.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class UnlockPanelHolder {
    ViewStub unlockStub;
    /**
     * Null until the stub is inflated; refreshTheme and bindPayItems return early while it is
     * null.
     */
    View panelView;
    View dividerView;
    ExpandableHeightGridView gridView;
    View hintPanel;
    ImageView checkBox;
    TextView saleMsgView;
    MulityInfoAdapter adapter;
    TextView hintView;

    private Context context;

    private PayPanelListener listener;

    public UnlockPanelHolder(View root, PayPanelListener listener) {
        this.context = root.getContext();
        this.unlockStub = (ViewStub) root.findViewById(R.id.panel_unlock_stub);
        this.listener = listener;
    }

    private void bindPayItems(boolean hidePayItems, List<ProtocolData.MulityWMLInfo> payItems) {
        // All four pay views are shown or hidden together; when hidden, the grid data is left as
        // it was.
        hintPanel.setVisibility(hidePayItems ? View.GONE : View.VISIBLE);
        dividerView.setVisibility(hidePayItems ? View.GONE : View.VISIBLE);
        gridView.setVisibility(hidePayItems ? View.GONE : View.VISIBLE);
        saleMsgView.setVisibility(hidePayItems ? View.GONE : View.VISIBLE);

        if (hidePayItems) {
            return;
        }

        if (panelView == null) {
            return;
        }

        // The list is copied, so appending the download-all entry never changes the caller's list.
        if (payItems == null) {
            payItems = new ArrayList<>();
        } else {
            payItems = new ArrayList<>(payItems);
        }

        UserSession2 session = UserSession.getUser();
        // Download-all is appended only when a session exists and isNewBatchBuy is false; its
        // value is "-1".
        if (session != null && (!session.isNewBatchBuy)) {
            ProtocolData.MulityWMLInfo cur = ProtocolData.getInstance().new MulityWMLInfo();
            cur.name = ResourceUtil.getString(R.string.download_all);
            cur.href = AppConfig2.apiUrlHead + "?actionid=20004&typevalue=-1";
            cur.value = "-1";
            payItems.add(cur);
        }

        adapter.setDataArray(payItems);
        // Example: one item gives one column and three items give two; an empty list asks for zero
        // columns.
        gridView.setNumColumns(Math.min(2, payItems.size()));

        // Auto-buy mode 1 shows the checkbox checked, 2 hides it, and any other value shows it
        // unchecked.
        int styleAction = ReadSettings.getInstance().getAutoBuyMode();

        checkBox.setSelected(styleAction == 1);
        checkBox.setVisibility((styleAction != 2) ? View.VISIBLE : View.GONE);
    }

    private void initViews(View root) {
        dividerView = root.findViewById(R.id.mulity_divider);
        gridView = (ExpandableHeightGridView) root.findViewById(R.id.batch_grid);

        saleMsgView = (TextView) root.findViewById(R.id.msg_chapter_sale);

        hintView = (TextView) root.findViewById(R.id.mulity_check_hint);

        hintPanel = root.findViewById(R.id.panel_mulity_check_hint);
        checkBox = (ImageView) root.findViewById(R.id.img_mulity_check_hint);

        adapter = new MulityInfoAdapter(context);

        gridView.setExpanded(true);
        gridView.setTouchable(false);
        // Initial column count comes from resources; bindPayItems overrides it on each bind.
        gridView.setNumColumns(context.getResources().getInteger(R.integer.batch_pay_grid_col_num));
        gridView.setAdapter(adapter);

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated clicks on the same view within 1000 ms are ignored.
                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    return;
                }

                ViewHolderAdapter.ViewHolder holder = (ViewHolderAdapter.ViewHolder) v.getTag();
                ProtocolData.MulityWMLInfo data = (ProtocolData.MulityWMLInfo) holder.getData();
                // Disabled items are ignored before any click is reported.
                if (!data.isEnable()) {
                    return;
                }
                AnalyticsReporter.reportClickPosition(TrackPositionHelper.buildPositionModuleJson(50200000L, data.name));
                listener.onBuyItem(data);
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsReporter.reportClickPositionTime(50210000L);
                // The selection is toggled first, and the hosting activity and saved setting then
                // both read the new state (1 checked, 0 not).
                checkBox.setSelected(!checkBox.isSelected());

                if (ActivityUtils.getActivity(v) instanceof TextViewerActivity) {
                    ((TextViewerActivity) context).openStyleAction(checkBox.isSelected());
                }
                ReadSettings.getInstance().setAutoBuyMode((checkBox.isSelected() ? 1 : 0));
                listener.onCheckChanged();
            }
        });

        // The theme is applied once here, because refreshTheme does nothing before panelView
        // exists.
        refreshTheme();
    }

    public void showPanel(boolean show, boolean hidePayItems, List<ProtocolData.MulityWMLInfo> payItems) {
        if (!show) {
            if (panelView != null) {
                panelView.setVisibility(View.GONE);
            }
            return;
        }

        // A ViewStub inflates only once, so the inflated panel is cached and reused on later
        // calls.
        if (panelView == null) {
            panelView = unlockStub.inflate();
            initViews(panelView);
        }
        panelView.setVisibility(View.VISIBLE);
        bindPayItems(hidePayItems, payItems);
    }

    public void refreshTheme() {
        if (panelView == null) {
            return;
        }

        // Each visible grid child is rebound so its item colors follow the current theme.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            ViewHolderAdapter.ViewHolder holder = (ViewHolderAdapter.ViewHolder) child.getTag();
            holder.rebindData();
        }

        int color = ReadSettings.getInstance().getTextColor();

        checkBox.setImageResource(R.drawable.pay_view_checkbox_selector);
        // The divider uses the text color at 20% alpha; hint and sale text use it at 38%.
        dividerView.setBackgroundColor(ColorStateUtils.withAlpha(color, 0.20f));

        hintView.setTextColor(ColorStateUtils.withAlpha(color, 0.38f));
        saleMsgView.setTextColor(ColorStateUtils.withAlpha(color, 0.38f));
    }

    public interface PayPanelListener {
        void onCheckChanged();

        void onItemSelected(View view, boolean selected);

        void onBuyItem(ProtocolData.MulityWMLInfo payItem);
    }
}
