/*
 * Shows the signed-in user's gift-coin balance and a three-column table of individual gifts, or an
 * empty-state layout when there are none. onCreate builds the column titles and sends a signed-out
 * user straight out; otherwise loadGiftDetails fetches the details over the network. When the data
 * arrives it is stored in coinDetailResponse, and refreshGiftMoneyView reads it to fill either the
 * total and grid or the empty state. adjustTipViewLayout runs last, re-anchoring the tip view once
 * layout has placed it.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserSession;

public class GiftMoneyDetailsActivity extends BaseActivity {

    /**************************** 金额 布局 ***********************************************/
    private RelativeLayout noGiftMoneyLayout;
    private TextView giftMoneyNumText;
    /**
     * Three column titles filled in by onCreate; refreshGiftMoneyView places them in the first
     * grid row by cell index 0 to 2.
     */
    private String[] headerTitles;
    private LinearLayout hasGiftMoneyLayout;
    private LinearLayout placeholderLayout;
    
    /**
     * Set only by loadGiftDetails' onPulled callback and null until then; refreshGiftMoneyView
     * uses it to choose between the gift grid and the empty layout.
     */
    private ProtocolData.GiftCoinDetailResponse coinDetailResponse;
    /**
     * Cells per grid row. The cell count and the i % 3 field choice in refreshGiftMoneyView use a
     * literal 3, so the grid only lines up while this stays 3.
     */
    private int columnCount = 3;

    NavigationBar navigationBar;
    
    private View giftMainView;

    private void initView() {
        giftMainView = findViewById(R.id.giftMain);

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.usergrade_edit_gift_money));
    }

    /**
     * Posting to the tip view defers the check until after the next layout pass, when the view has
     * a measured on-screen position.
     */
    private void adjustTipViewLayout() {
        final View tipView = find(R.id.tipView);
        tipView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                tipView.getGlobalVisibleRect(rect);
                // Keeps the XML placement when the tip view is visible with nonzero height and its
                // bottom is above the cached screen height; a hidden, zero-height or off-screen
                // tip view falls through and is re-anchored.
                if(rect.height() > 0 && rect.bottom < AppUtils.getScreenSizeCached()[1]){
                    return;
                }

                // 找不到TipView，或者TipView位置超出原始高度
                ViewGroup.LayoutParams scrollViewLP = find(R.id.scrollView).getLayoutParams();
                ViewGroup.LayoutParams tipViewLP = tipView.getLayoutParams();

                // The rules apply only when both views are children of a RelativeLayout. The tip
                // is pinned to the parent bottom, its BELOW anchor is cleared by passing 0, and
                // the scroll view is placed above it so the list shrinks instead of pushing the
                // tip off-screen.
                if (tipViewLP instanceof RelativeLayout.LayoutParams && scrollViewLP instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) tipViewLP).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) tipViewLP).addRule(RelativeLayout.BELOW,0);
                    ((RelativeLayout.LayoutParams) scrollViewLP).addRule(RelativeLayout.ABOVE,R.id.tipView);
                    tipView.requestLayout();
                }
            }
        });
    }

    /**
     * Builds the view from coinDetailResponse and is called once per successful fetch. Rows are
     * appended to layout_gift_coin_item without clearing it first.
     */
    private void refreshGiftMoneyView() {
        boolean hasGiftData = coinDetailResponse != null &&
            coinDetailResponse.gifts != null && coinDetailResponse.gifts.size() > 0;
        if (hasGiftData) {
            hasGiftMoneyLayout = (LinearLayout) findViewById(R.id.has_gift_money);
            hasGiftMoneyLayout.setVisibility(View.VISIBLE);
            giftMoneyNumText = (TextView) findViewById(R.id.gift_money_num);
            if (coinDetailResponse != null) {
                giftMoneyNumText.setText(String.valueOf(coinDetailResponse.total));
            }

            // On screens denser than 240 dpi, each cell's selector panel loses its right padding.
            boolean isHighRes = getResources().getDisplayMetrics().densityDpi > 240;

            // One header row plus one row per gift, three cells each. With 2 gifts, all is 9,
            // rowCount is 3 and maxRow is 2.
            int all = (coinDetailResponse.gifts.size() + 1) * 3;
            int rowCount = all / columnCount;
            int maxRow = rowCount - 1;
            int maxColumn = columnCount - 1;
            LinearLayout parentLayout = (LinearLayout) giftMainView.findViewById(R.id.layout_gift_coin_item);
            parentLayout.setVisibility(View.VISIBLE);
            LinearLayout subLayout = null;
            for (int i = 0; i < all; i++) {
                int column = i % columnCount;
                int row = i / columnCount;

                // Index 0 always has column 0, so subLayout is created before the first cell is
                // added to it.
                if (column == 0) {
                    subLayout = new LinearLayout(this);
                    parentLayout.addView(subLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // This check runs for every cell of the last row, after that row's container was
                // added, so three 10dp spacers end up below the last row.
                if (row == maxRow) {
                    View emptyView = new View(this);
                    parentLayout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getFrameDpInt(10.0F)));
                }

                LinearLayout view = (LinearLayout) View.inflate(this, R.layout.gift_money_item,
                    null);

                // Right and bottom lines show on every cell, because column never exceeds
                // maxColumn and row never exceeds maxRow. Left and top lines show only on the
                // first column and the first row, so each edge between cells gets a single line.
                view.findViewById(R.id.line_right).setVisibility(column <= maxColumn  ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.line_bottom).setVisibility(row <= maxRow ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.line_left).setVisibility(column == 0 ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.line_top).setVisibility(row == 0 ? View.VISIBLE : View.GONE);
                
                if(isHighRes){
                	View selectorPanel = view.findViewById(R.id.panel_selector);
                	selectorPanel.setPadding(selectorPanel.getPaddingLeft(), selectorPanel.getPaddingTop(),0, selectorPanel.getPaddingBottom());
                }

                TextView textView = (TextView) view.findViewById(R.id.scale);
                // Indices 0 to 2 are header cells. After that, i / 3 - 1 gives the gift and i % 3
                // gives the field: i = 7 is row 2, gift index 1, field 1, so it shows the second
                // gift's num.
                if (i < 3) {
                    textView.setText(headerTitles[i]);
                } else {
                    int temp = i % 3;

                    if (temp == 0) {
                        textView.setText(coinDetailResponse.gifts.get(i / 3 - 1).source);
                    } else if (temp == 1) {
                        textView.setText(coinDetailResponse.gifts.get(i / 3 - 1).num + "");
                    } else {
                        textView.setText(AppUtils.formatDate(coinDetailResponse.gifts.get(i / 3 - 1).endTime,
                            true));
                    }
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 on every cell splits each row's width equally between its three cells.
                lp.weight = 1.0f;
                subLayout.addView(view, lp);
            }

        } else {
            // Covers a null response, a null gift list and an empty one: the grid and the balance
            // are hidden and only the no-gift layout shows.
            hasGiftMoneyLayout = (LinearLayout) findViewById(R.id.has_gift_money);
            hasGiftMoneyLayout.setVisibility(View.GONE);
            LinearLayout parentLayout = (LinearLayout) giftMainView.findViewById(R.id.layout_gift_coin_item);
            parentLayout.setVisibility(View.GONE);
            noGiftMoneyLayout = (RelativeLayout) findViewById(R.id.no_gift_money);
            noGiftMoneyLayout.setVisibility(View.VISIBLE);
        }

        // The tip view is hidden when the is_ereader_spain_product flag is set;
        // adjustTipViewLayout still runs in both cases.
        findViewById(R.id.tipView).setVisibility(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) ? View.GONE : View.VISIBLE);
        adjustTipViewLayout();
    }
    
    /**
     * Fetches the gift details for request code 10005 and delivers the callbacks on the main
     * looper, so they can touch views directly. The waiting indicator shown here is hidden in
     * onPulled and onError.
     */
    private void loadGiftDetails() {
        showWaiting(0);

        NetWriter netWriter = new NetWriter();
        final int MSG_GET_PRIVILEGE_DATA = 10005;
        final String strUrl_ = netWriter.url(MSG_GET_PRIVILEGE_DATA);

        new NetDataManager(Looper.getMainLooper()).requestData(DataSourceType.ACT, MSG_GET_PRIVILEGE_DATA, strUrl_.toString(), ProtocolData.GiftCoinDetailResponse.class,
            null, null,
            new DataListener<ProtocolData.GiftCoinDetailResponse>() {
                @Override
                public void onPulled(int totalCount, ProtocolData.GiftCoinDetailResponse bookMarkItemList,
                                     DataResult cache) {
                    coinDetailResponse = bookMarkItemList;
                    refreshGiftMoneyView();

                    // The toast appears only when a list arrived and is empty; a null response or
                    // null list shows the empty layout with no toast.
                    if (coinDetailResponse != null && coinDetailResponse.gifts != null && coinDetailResponse.gifts.size() == 0) {
                        ToastHelper.showCustomRes(R.string.no_gift_money_details, Gravity.CENTER,Toast.LENGTH_SHORT);
                    }

                    hideWaiting();
                }

                @Override
                public void onError(int code, int errorCode, DataResult result) {
                    // On error the activity keeps its initial layout; only the waiting indicator
                    // is removed.
                    hideWaiting();
                }

                @Override
                public void onException(int code, int errorCode, DataResult result, Throwable throwable) {
                    // Exceptions are handed to DataListenerHelper.notifyException with this
                    // listener; hideWaiting is not called on this path.
                    DataListenerHelper.notifyException(this, code, errorCode, result, throwable);
                }
            }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_money_details);

        headerTitles = new String[]{
                getResources().getString(R.string.item_gift_money_source),
                getResources().getString(R.string.item_gift_money_num),
                getResources().getString(R.string.item_gift_money_time)};

        initView();
        // A signed-out user never triggers the request; the activity closes right after setting up
        // the title.
        if(UserSession.isLoggedIn()){
            loadGiftDetails();
        }else {
            finish();
        }
    }
}
