/*
 * Shows a paged list of points records with totals for points gained and points used. onCreate
 * builds the views and then asks LogRecordLoader for the first page. Each later page is requested
 * when the refresh layout asks to load more. Every page arrives in one LogsPageListener, which
 * appends its items to JifenRemarkAdapter, writes the two totals and switches between the list and
 * the empty panel. The callback writes into the views found in initView, so initView must run
 * before any load is started.
 */
package com.tormelin.integral.remark.jifen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.frame.popup.MessagePopup;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.usagelog.LogRecordLoader;
import com.tormelin.usagelog.LogRecordLoader.LogsPageListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class JifenRemarkActivity extends BaseActivity {

    private NavigationBar navigationBar;
    private ListView listView;
    private JifenRemarkAdapter adapter;

    private View noDataPanel;
    private View infoPanel;

    private TextView gainText;
    private TextView useText;

    private SmartRefreshLayout refreshLayout;
    private LogRecordLoader loader = new LogRecordLoader();

    /**
     * Runs once per loaded page. The totals come from each response and replace the earlier text,
     * while the items keep accumulating in the adapter.
     */
    private LogsPageListener callback = new LogsPageListener() {
        @Override
        public void onLogsLoaded(ProtocolData.Response_3507 response3507, boolean noMoreData) {
            adapter.addDataArray(response3507.logItems);
            refreshLayout.O();
            if (noMoreData) {
                refreshLayout.W();
            }
            gainText.setText(String.valueOf(response3507.sumAdd));
            useText.setText(String.valueOf(response3507.sumConsume));
            //如果显示暂无数据
            boolean noData = adapter.getCount() == 0;
            // Emptiness is judged on the adapter's running count, so a later empty page does not
            // hide rows that are already shown.
            noDataPanel.setVisibility(noData ? View.VISIBLE : View.GONE);
            listView.setVisibility(noData ? View.GONE : View.VISIBLE);
            infoPanel.setVisibility(noData ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Opens this screen from the given activity with no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, JifenRemarkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jifen_remark_layout);

        initView();
        initData();
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        refreshLayout = findViewById(R.id.refresh_group);

        refreshLayout.I(true);
        refreshLayout.Z(false);
        refreshLayout.z(true);
        refreshLayout.c(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Later pages pass true, while the first request in initData passes false. Both
                // report to the same callback.
                loader.loadMoreLogs(true, callback);
            }
        });
        adapter = new JifenRemarkAdapter(this);

        noDataPanel = findViewById(R.id.panel_no_data);
        infoPanel = findViewById(R.id.panel_info);

        listView = findViewById(R.id.remark_list);
        listView.setAdapter(adapter);

        gainText = findViewById(R.id.gain_text);
        useText = findViewById(R.id.use_text);
        // The right-hand button of the navigation bar reports a tracking position, then builds and
        // shows a new MessagePopup with the rules title and text from resources on every tap.
        navigationBar.setUpRightView(0, R.string.rule, 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportTrackPositionRelative(101);
                String title = ResourceUtil.getString(R.string.points_rule_title);
                String msg = ResourceUtil.getString(R.string.points_rule1);
                MessagePopup popup = new MessagePopup(JifenRemarkActivity.this, title, msg);
                popup.show();
            }
        });
    }

    private void initData() {
        loader.loadMoreLogs(false, callback);
    }

}
