/*
 * Shows the reading history ("foot marks") as a paged list loaded from the server through
 * FavoriteRequester. onResume requests the first page, the load-more gesture requests the next
 * one, and onDataLoaded either replaces or appends the adapter's data and then switches between
 * the empty and list panels. A long press opens an action list that leads to single-item or
 * delete-all confirmation dialogs. Deletes go to the server first, and the list is changed locally
 * only in their success callbacks, through removeItem or clearAll. The package-private dataManager
 * and removeItem let FootMarkDeleteListener and FootMarkDeleteCallback take part in the
 * single-item delete.
 */
package com.tormelin.favorite;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.favorite.ndview.FavoriteRequester;
import com.tormelin.favorite.ndview.FootMarkAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 足迹（阅读历史）
 */
public class FootMarkFragment extends FavoritesBase {
    private View rootView;
    private TextView containerView;
    private View noneLayout;
    private ImageView noneImage;
    private TextView noneText;
    private TextView noneDetail;
    private View hasLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private FootMarkAdapter adapter;
    private int favoritesAmount;
    /**
     * Created in onInitData through initManager, before initViews. loadData and every delete path
     * use it, so it must exist before the first load.
     */
    FavoriteRequester dataManager;

    // 三种固定状态
    private static final int STATE_ACTION_DELETE_ONE = 0;
    private static final int STATE_ACTION_DELETE_ALL = 1;
    private static final int STATE_ACTION_OPEN = 2;

    // 两种页面状态（显示无内容或显示有内容）
    private static final int STATE_NONE = 1;
    private static final int STATE_HAS_DATA = 2;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The book is stored on the row view under the R.id.style_click_wrap_data tag key.
            // instanceof is false for a null tag, so rows without a book are not opened but are
            // still tracked.
            Object tag = view.getTag(R.id.style_click_wrap_data);
            if (tag instanceof ProtocolData.Response_130_BookItem) {
                ProtocolData.Response_130_BookItem item = (ProtocolData.Response_130_BookItem) tag;
                openBookItem(item);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag(R.id.style_click_wrap_data);
            if (tag != null && tag instanceof ProtocolData.Response_130_BookItem) {
                // A long press always goes to the action list (STATE_ACTION_OPEN), and its choices
                // lead on to the delete dialogs.
                showActionDialog(STATE_ACTION_OPEN, (ProtocolData.Response_130_BookItem) tag);
            }
            return true;
        }
    };

    private void initManager() {
        dataManager = new FavoriteRequester();
    }

    /**
     * Opening only works when the host is a BaseActivity. The item's url is handed to its
     * executeNdAction, and otherwise nothing happens.
     */
    private void openBookItem(ProtocolData.Response_130_BookItem item) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).executeNdAction(item.url);
        }
    }

    private void initViews() {

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_group);
        refreshLayout.I(true);
        refreshLayout.Z(false);
        refreshLayout.c(false);
        // Pulling for more calls loadData(true), which appends the next page without showing the
        // waiting indicator.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout smartRefreshLayout) {
                loadData(true);
            }
        });

        // Created here and attached at the end of this method. onDataLoaded, removeItem and
        // clearAll all assume it is already set.
        adapter = new FootMarkAdapter(activity);

        noneLayout = rootView.findViewById(R.id.layout_none);
        noneLayout.setVisibility(View.VISIBLE);
        noneImage = rootView.findViewById(R.id.image);
        noneImage.setImageResource(R.drawable.foot_mark_none);

        noneText = rootView.findViewById(R.id.text);
        noneText.setText(R.string.foot_mark_none);

        noneDetail = rootView.findViewById(R.id.detail);
        noneDetail.setVisibility(View.INVISIBLE);

        hasLayout = rootView.findViewById(R.id.layout_has);
        hasLayout.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
        {
            Drawable dr = activity.getResources().getDrawable(R.color.end_recommend_background);
            listView.setDivider(dr);
            listView.setDividerHeight(1);
        }
        listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setAdapter(adapter);
    }

    /**
     * Only a first-page load shows the waiting indicator. Both the success and error callbacks
     * hide it, so a load-more that never showed it just calls hideWaiting anyway. The callback
     * reuses isLoadMore to choose between replacing and appending the data.
     */
    private void loadData(boolean isLoadMore) {
        if (activity instanceof BaseActivity && !isLoadMore) {
            ((BaseActivity) activity).showWaiting(0);
        }
        dataManager.requestPage(isLoadMore, new FavoriteRequester.LoadCallback() {
            @Override
            public void onPageLoaded(ProtocolData.Response_130 data) {
                onDataLoaded(data, isLoadMore);

                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideWaiting();
                }
            }

            @Override
            public void onError(String toast) {
                refreshLayout.O();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideWaiting();
                }
            }
        });
    }

    /**
     * Empties the adapter's list in place after a successful server-side delete-all. With the
     * count now 0, this always ends in STATE_NONE.
     */
    private void clearAll() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        int state = STATE_NONE;
        if (adapter != null && adapter.getCount() > 0) {
            state = STATE_HAS_DATA;
        } else {
            state = STATE_NONE;
        }
        showState(state);
    }

    /**
     * Package-private so FootMarkDeleteCallback can call it after the server confirms a delete.
     * The item is removed from the adapter's list by object equality, and removing the last row
     * switches to the empty panel.
     */
    final void removeItem(ProtocolData.Response_130_BookItem item) {
        adapter.getData().remove(item);
        adapter.notifyDataSetChanged();
        int state = STATE_NONE;
        if (adapter != null && adapter.getCount() > 0) {
            state = STATE_HAS_DATA;
        } else {
            state = STATE_NONE;
        }
        showState(state);
    }

    /**
     * Returns at once for a null item. STATE_ACTION_OPEN shows a list of choices, and each delete
     * case first shows a confirmation dialog; nothing is removed until the server's success
     * callback runs.
     */
    private void showActionDialog(int actionFlag, ProtocolData.Response_130_BookItem item) {
        if (item == null) {
            return;
        }
        switch (actionFlag) {
            case STATE_ACTION_OPEN:
                BaseDialog.ActionListDialog createListDialog = new BaseDialog.ActionListDialog(
                        activity, R.style.new_dialog, true);
                createListDialog.setItems(R.array.history_operation_2,
                        new DialogInterface.OnClickListener() {

                            @SensorsDataInstrumented
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // which is shifted by one. The first list row (which 0) becomes
                                // case 1 and opens the single-item delete dialog. The second row
                                // (which 1) becomes case 2 and opens the delete-all dialog.
                                switch (which + 1) {
                                    case 0:
                                        openBookItem(item);
                                        break;

                                    case 1:
                                        showActionDialog(STATE_ACTION_DELETE_ONE, item);
                                        break;

                                    case 2:
                                        showActionDialog(STATE_ACTION_DELETE_ALL, item);
                                        break;
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                createListDialog.setCancelable(true);
                Dialog dialog = createListDialog.create();
                dialog.show();
                break;

            case STATE_ACTION_DELETE_ONE:
                final CustomDialog dialogDelOne = new CustomDialog(activity, 0,
                        R.string.foot_mark_message_isDelTheHistory, R.string.cancel,
                        R.string.common_btn_confirm);
                dialogDelOne.show();
                dialogDelOne.setListener(
                        new FootMarkDeleteListener(FootMarkFragment.this, dialogDelOne, item));
                dialogDelOne.setCanceledOnTouchOutside(true);
                break;
            case STATE_ACTION_DELETE_ALL:
                final CustomDialog dialogAll = new CustomDialog(activity, 0,
                        R.string.foot_mark_message_isDelAllHistory, R.string.cancel,
                        R.string.common_btn_confirm);
                dialogAll.show();
                dialogAll.setListener(new CustomDialog.ButtonCallback() {

                    @Override
                    public void doButton1() {
                        dialogAll.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialogAll.dismiss();
                        // Delete-all sends flag true with the long-pressed item, while single
                        // delete uses false. The whole local list is cleared only on success, and
                        // on error the list is left unchanged.
                        dataManager.updateBookFavorite(true, item, new FavoriteRequester.DeleteCallback() {
                            @Override
                            public void onSuccess() {
                                clearAll();
                            }

                            @Override
                            public void onError(String toast) {
                            }
                        });
                    }

                });

                dialogAll.setCanceledOnTouchOutside(true);
                break;
        }
    }

    private boolean endsWithAny(String target, String[] arr) {
        for (String item : arr) {
            if (target.endsWith(item))
                return true;
        }
        return false;
    }

    private void showState(int state) {
        switch (state) {
            case STATE_NONE:
                if (noneLayout != null) {
                    noneLayout.setVisibility(View.VISIBLE);
                }
                if (hasLayout != null) {
                    hasLayout.setVisibility(View.GONE);
                }
                break;

            case STATE_HAS_DATA:
                if (noneLayout != null) {
                    noneLayout.setVisibility(View.GONE);
                }
                if (hasLayout != null) {
                    hasLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * For a load-more, the page's books are appended. For a first load, they replace the data. For
     * example, reloading after resume replaces the rows with page 1.
     */
    public void onDataLoaded(ProtocolData.Response_130 response, boolean isMore) {
        if (isMore) {
            adapter.addDataArray(response.books);
        } else {
            adapter.setDataArray(response.books);
        }
        int state = STATE_NONE;
        if (adapter != null && adapter.getCount() > 0) {
            state = STATE_HAS_DATA;
        } else {
            state = STATE_NONE;
        }
        showState(state);

        // 若是刷新
        try {
            // Applies when the response is page 1 and the list has rows, for example pageIndex 1
            // with 20 rows, and moves the selection back to the first row.
            if (response.pageinfo.pageIndex == 1 && listView != null && listView.getCount() > 0) {
                listView.setSelection(0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Passes true to refreshLayout.a when the loaded page is the last one reported, for
        // example pageIndex 3 of pageNum 3. For pageIndex 2 of pageNum 3 it passes false.
        if (response.pageinfo.pageNum == response.pageinfo.pageIndex) {
            refreshLayout.a(true);
        } else {
            refreshLayout.a(false);
        }
        refreshLayout.O();
    }

    @Override
    public void onAttach() {
        super.onAttach();
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * loadData is asynchronous, so the state shown here is based on whatever the adapter already
     * holds. For example, on the first resume the count is 0 and the empty panel appears until
     * onDataLoaded fills the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData(false);
        int state = STATE_NONE;
        if (adapter != null && adapter.getCount() > 0) {
            state = STATE_HAS_DATA;
        } else {
            state = STATE_NONE;
        }
        showState(state);
    }

    @Override
    protected void onInitData(Bundle saveInstance) {
        super.onInitData(saveInstance);

        rootView = View.inflate(activity, R.layout.label_nddata, null);
        // favoritesAmount is restored from the saved bundle key "favorites_amount", and it is 0
        // when there is no saved state or the key is absent.
        if (saveInstance != null) {
            favoritesAmount = saveInstance.getInt("favorites_amount", 0);
        } else {
            favoritesAmount = 0;
        }
        // initManager runs before initViews, and rootView is inflated before either, since
        // initViews finds its views in rootView and the load-more listener uses dataManager.
        initManager();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu id 999 is the only id handled specially in onMenuItemSelected.
        menu.add(0, 999, 0, R.string.clear_list).setIcon(R.drawable.history_clear_selector);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onMenuItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case 999:
                final CustomDialog dialog = new CustomDialog(activity, 0,
                        R.string.foot_mark_message_isDelAllHistory, R.string.cancel,
                        R.string.common_btn_confirm);
                dialog.show();
                dialog.setListener(new CustomDialog.ButtonCallback() {

                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        // Confirm deletes the whole history on the server (sent with the first
                        // row's book); the displayed list is cleared through clearAll once the
                        // server reports success. An empty list has nothing to delete.
                        if (adapter.getCount() > 0) {
                            dataManager.updateBookFavorite(true, adapter.getItem(0), new FavoriteRequester.DeleteCallback() {
                                @Override
                                public void onSuccess() {
                                    clearAll();
                                }

                                @Override
                                public void onError(String toast) {
                                }
                            });
                        }
                    }

                });
                dialog.setCanceledOnTouchOutside(true);
                ret = true;
                break;
        }

        // When id 999 was handled, ret is already true. Otherwise the superclass decides, and the
        // menu selection is tracked on both paths.
        if (ret) {

        } else {
            ret = super.onMenuItemSelected(item);
        }

        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

}
