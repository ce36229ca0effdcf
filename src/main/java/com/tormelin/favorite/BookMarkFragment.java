/*
 * Shows the locally stored bookmark list, which comes from the inherited queryAllFavorites, and
 * shows an empty-state panel when there are no bookmarks. onInitData inflates the layout and sets
 * up the ListView. Each onResume reloads every item into one FavoriteMainAdapter and switches
 * between the empty panel and the list panel. A tap opens BookMarkDetailActivity for the row's
 * FavoriteItem, and a long press hands the item to the inherited action dialog. The clear-list
 * menu entry asks for confirmation before deleting everything in the progress database. Each
 * delete path ends in onResume, so the list is rebuilt from storage.
 */
package com.tormelin.favorite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.BookmarkStore;
import com.tormelin.database.DatabaseManager;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.ndview.FavoriteMainAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class BookMarkFragment extends FavoriteBaseActivity {
    private View rootView;
    private TextView containerView;
    private View noneLayout;
    private ImageView noneImage;
    private TextView noneText;
    private TextView noneDetail;
    private View hasLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private FavoriteMainAdapter adapter;
    /**
     * The two page states passed to showState: 1 shows the "no bookmarks" panel and 2 shows the
     * list panel.
     */
    private static final int STATE_NONE = 1;
    private static final int STATE_HAS_DATA = 2;

    /**
     * Each row's FavoriteItem is read from the row view's tag. Rows whose tag is missing or of
     * another type are not opened, but the click is still reported to the analytics helper.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof FavoriteItem) {
                FavoriteItem item = (FavoriteItem) tag;
                onItemOpened(item);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    /**
     * Returns true even when the tag is not a FavoriteItem, so the long press is always consumed.
     * A plain click listener therefore does not also fire for it.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof FavoriteItem) {
                FavoriteItem item = (FavoriteItem) tag;
                showActionDialog(2, item);
            }
            return true;
        }
    };

    /**
     * Must run after rootView is inflated, because every view is looked up inside it. The page
     * starts in the empty state (none panel visible, list panel gone) until onResume decides
     * otherwise.
     */
    private void initViews() {

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_group);
        refreshLayout.I(false);
        refreshLayout.Z(false);

        noneLayout = rootView.findViewById(R.id.layout_none);
        noneLayout.setVisibility(View.VISIBLE);
        noneImage = rootView.findViewById(R.id.image);
        noneImage.setImageResource(R.drawable.book_mark_none);

        noneText = rootView.findViewById(R.id.text);
        noneText.setText(R.string.bookmark_none);

        noneDetail = rootView.findViewById(R.id.detail);
        // INVISIBLE rather than GONE, so the detail line keeps its space in the empty-state
        // layout.
        noneDetail.setVisibility(View.INVISIBLE);

        hasLayout = rootView.findViewById(R.id.layout_has);
        hasLayout.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        // A transparent selector, transparent divider with zero height, and transparent cache hint
        // leave the rows to draw their own separation and pressed look.
        listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
        {
            Drawable dr = activity.getResources().getDrawable(R.color.transparent);
            listView.setDivider(dr);
            listView.setDividerHeight(0);
        }
        listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Toggles the two panels in opposite directions. Any other state value leaves both panels
     * unchanged. Null checks allow calls before initViews has run.
     */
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

    @Override
    public void onItemOpened(FavoriteItem item) {
        super.onItemOpened(item);
        if (item == null) {
            return;
        }
        if (activity != null) {
            Intent intent = new Intent(activity, BookMarkDetailActivity.class);
            Bundle bundle = new Bundle();
            // The detail screen receives type 0 plus the item's cover under "showName", its path
            // under "bookName" and its book id under "bookID".
            bundle.putInt("type", 0);
            bundle.putString("showName", item.getCover());
            bundle.putString("bookName", item.getPath());
            bundle.putString("bookID", item.getBookId());
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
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
     * Re-queries all bookmarks on every resume. The adapter is created and attached on the first
     * pass. Later passes only replace its items and notify, so scroll position and listeners stay
     * with the same adapter.
     */
    @Override
    public void onResume() {
        super.onResume();

        ArrayList<FavoriteItem> mItems = queryAllFavorites();
        if (adapter == null) {
            adapter = new FavoriteMainAdapter(activity);
            adapter.setItems(mItems);
            // listView is null if initViews has not run. The adapter then exists but is not
            // attached, and later resumes only refresh it.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
        int state = STATE_NONE;
        // An empty query result, for example 0 items, selects STATE_NONE. Any count of 1 or more
        // shows the list.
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
        initListeners();
        initViews();

    }

    private void initListeners() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 999 is the only id handled specially in onMenuItemSelected. Every other id goes
        // to the superclass.
        menu.add(0, 999, 0, R.string.clear_list).setIcon(R.drawable.history_clear_selector);
        return true;
    }

    @Override
    @SensorsDataInstrumented
    public boolean onMenuItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
            case 999:
                // Button 1 (cancel) only closes the dialog. Button 2 (confirm) closes it and then
                // runs onDeleteAll with a null item, which deletes every bookmark.
                final CustomDialog dialog = new CustomDialog(activity, 0, R.string.bookMark_message_isDelAllBookMark,
                        R.string.cancel, R.string.common_btn_confirm);
                dialog.show();
                dialog.setListener(new CustomDialog.ButtonCallback() {

                    @Override
                    public void doButton1() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doButton2() {
                        dialog.dismiss();
                        onDeleteAll(null);
                    }

                });
                dialog.setCanceledOnTouchOutside(true);
                ret = true;
                break;
        }

        // When id 999 was handled, ret is already true. Otherwise the superclass decides, and the
        // analytics call below runs on both paths.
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

        // 刷新页面
        onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Database errors are only logged. The finally block reloads the list, so the page always
     * reflects what storage holds after the attempt.
     */
    @Override
    public void onDeleteAll(FavoriteItem favoriteItem) {
        super.onDeleteAll(favoriteItem);
        try {
            DatabaseManager.getProgressDatabase().deleteAll();
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            onResume();
        }
    }

    @Override
    public void onDeleteBookmark(FavoriteItem item) {
        super.onDeleteBookmark(item);

        try {

            BookmarkStore store = DatabaseManager.getProgressDatabase();
            // A null item skips the delete but still reaches the reload in finally. Deletion is
            // keyed by both the item's path and its book id.
            if (item != null) {
                store.deleteBook(item.getPath(), item.getBookId());
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            onResume();
        }
    }

}
