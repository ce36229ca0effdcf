/*
 * Shows the saved bookmarks of one book, or of one chapter of it, read from the progress database,
 * and switches between an empty placeholder and the list. onInitData keeps the incoming bundle as
 * the query arguments and mode, inflates the layout, wires the views and then calls onResume,
 * which runs the query chosen by type and feeds the adapter. A click opens the chapter of the
 * FavoriteItem stored in the row view's tag, and a long press opens an action dialog for it. Menu
 * item 999 confirms and deletes the whole book's bookmarks. Both delete methods call onResume from
 * a finally block, so the list reloads even when deletion throws.
 */
package com.tormelin.favorite;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.BookmarkStore;
import com.tormelin.database.DatabaseManager;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.ndview.FavoriteDetailAdapter;
import com.tormelin.os.ViewUtils;
import com.tormelin.skin.SkinManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class BookmarkFragment extends FavoriteBaseActivity {
    /**
     * Bundle key that onInitData reads for the mode; a missing key or a null bundle gives TYPE_0.
     */
    public static final String KEY_TYPE = "type";

    /**
     * TYPE_0 queries by book name and ID only. TYPE_1 (value 1) also filters by url, chapter index
     * and chapter name, and shows the detail text in the empty view.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = TYPE_0 + 1;

    /**
     * States for updateEmptyState: LEVEL_ONE means nothing to show, LEVEL_TWO (value 2) means the
     * list has rows.
     */
    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_TWO = LEVEL_ONE + 1;

    private View rootView;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyDetail;

    private View contentLayout;
    private ListView listView;
    /**
     * The bundle from onInitData, read again on every onResume and by delete-all; while it is null
     * the list is never filled and the empty state is shown.
     */
    private Bundle arguments;
    private int type;
    private TextView rightView;

    /**
     * Created on the first onResume that has arguments, then reused so later reloads only swap its
     * items.
     */
    private FavoriteDetailAdapter adapter;

    /**
     * Needs rootView inflated and type set first, because it reads both. Hides the activity's
     * right_view button and starts with the empty view shown and the content hidden; onResume
     * flips these once items arrive.
     */
    private void initViews() {
        rightView = activity.findViewById(R.id.right_view);
        rightView.setBackgroundResource(R.drawable.shelf_menu_selector);
        // The skin manager's drawable of the same name is applied after the resource default.
        ViewUtils.setBackground(rightView, SkinManager.getInstance().getDrawable("shelf_menu_selector"));
        rightView.setText("");
        rightView.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.layout_none);
        emptyView.setVisibility(View.VISIBLE);
        emptyImage = rootView.findViewById(R.id.image);
        emptyTitle = rootView.findViewById(R.id.text);
        emptyTitle.setText(R.string.bookmark_none);
        emptyDetail = rootView.findViewById(R.id.detail);
        emptyDetail.setText(R.string.bookmark_detail);
        // INVISIBLE rather than GONE keeps the detail line's space in the layout for TYPE_0.
        emptyDetail.setVisibility(type == TYPE_1 ? View.VISIBLE : View.INVISIBLE);

        contentLayout = rootView.findViewById(R.id.layout_has);
        contentLayout.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        listView.setBackgroundResource(R.color.transparent);
        listView.setSelector(this.activity.getResources().getDrawable(R.color.transparent));
        listView.setCacheColorHint(this.activity.getResources().getColor(R.color.transparent));
        listView.setFadingEdgeLength(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        //如果从阅读页进来 需要设置背景 image
        if (activity instanceof ContentActivity && !((ContentActivity) activity).isFromBookstore) {
            // In this branch colours and images are looked up by name through ThemeResources with
            // nightMode, so they follow the night setting.
            rootView.setBackgroundResource(ThemeResources.getThemeResourceId("color", "content_background", nightMode));
            emptyImage.setImageResource(ThemeResources.getThemeResourceId("drawable", "bookmark_none", nightMode));
	        listView.setDivider(ThemeResources.getDrawable("blank", R.drawable.blank, nightMode));
            emptyTitle.setTextColor(this.activity.getResources().getColor(R.color.dn_night_content_title_color_unsel));
            emptyDetail.setTextColor(this.activity.getResources().getColor(R.color.dn_night_content_list_item_color_second));
        } else {
            // Outside the reading screen only the image and divider change; the root background
            // and text colours stay as the layout defines them.
            emptyImage.setImageResource(R.drawable.dn_day_bookmark_none);
            listView.setDivider(this.activity.getResources().getDrawable(R.color.transparent));
        }

        // Applies to both branches, giving a one-pixel divider drawn with whichever divider
        // drawable was set above.
        listView.setDividerHeight(1);
    }

    /**
     * LEVEL_ONE inside a BookMarkDetailActivity finishes that activity instead of showing the
     * empty view, so removing its last bookmark closes the screen. Any value other than the two
     * levels changes nothing. The null checks let it run before initViews has set the views.
     */
    private void updateEmptyState(int state) {
        switch (state) {
            case LEVEL_ONE:
                if ((activity != null) && (activity instanceof BookMarkDetailActivity)) {
                    activity.finish();
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (contentLayout != null) {
                        contentLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case LEVEL_TWO:
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The row's item comes from the row view's tag, not from the adapter position; rows without a
     * FavoriteItem tag do nothing but are still tracked.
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
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof FavoriteItem) {
                FavoriteItem item = (FavoriteItem) tag;
                // The first argument 2 is passed on to showActionDialog as written.
                showActionDialog(2, item);
            }
            // Returning true consumes the long press, so no click event follows it.
            return true;
        }
    };

    private void initState() {
    }

    @Override
    public void onItemOpened(FavoriteItem item) {
        super.onItemOpened(item);
        openFavoriteChapter(item);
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
     * Reloads the list from the database. With TYPE_1 and no chapterIndex in the bundle, -1 is
     * passed as the index. A type other than the two constants leaves items null. The visible
     * state is picked from the adapter's count after the update, so an empty result shows the
     * placeholder or closes BookMarkDetailActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (arguments != null) {
            ArrayList<FavoriteItem> items = null;
            switch (type) {
                case TYPE_0:
                    items = queryByPaths(arguments.getString("bookName"), arguments.getString("bookID"));
                    break;
                case TYPE_1:
                    // chapterIndex falls back to -1 when the bundle lacks it.
                    items = queryByFilter(arguments.getString("bookName"), arguments.getString("bookID"), arguments.getString("url"),
							  arguments.getInt("chapterIndex", -1), arguments.getString("chapterName"));
                    break;
            }
            if (adapter == null) {
                adapter = new FavoriteDetailAdapter(activity);
                adapter.setItems(items);
                // The adapter is attached to the list once; later reloads only notify it.
                if (listView != null) {
                    listView.setAdapter(adapter);
                }
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
            updateEmptyState((adapter != null && adapter.getCount() > 0) ? LEVEL_TWO : LEVEL_ONE);
        } else {
            updateEmptyState(LEVEL_ONE);
        }
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        this.arguments = savedInstanceState;
        type = savedInstanceState != null ? savedInstanceState.getInt(KEY_TYPE, TYPE_0) : TYPE_0;
        rootView = View.inflate(activity, R.layout.label_nddata, null);
        initState();
        initViews();
        onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SensorsDataInstrumented
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result = false;
        switch (itemId) {
            case 999:
                final CustomDialog dialog = new CustomDialog(activity, 0, R.string.bookMark_message_isDelAllBookMark, R.string.cancel,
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
                        FavoriteItem item = new FavoriteItem();
                        // onDeleteAll reads only the path and book ID, so the rest of the item can
                        // stay empty.
                        item.setPath(arguments.getString("bookName"));
                        item.setBookId(arguments.getString("bookID"));
                        onDeleteAll(item);
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                result = true;
                break;
        }

        if (!result)
            result = super.onMenuItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if ((activity != null) && (activity instanceof BookMarkDetailActivity)) {
            onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDeleteAll(FavoriteItem item) {
        super.onDeleteAll(item);
        try {
            BookmarkStore bookmarkStore = DatabaseManager.getProgressDatabase();
            if (item != null) {
                bookmarkStore.deleteBook(item.getPath(), item.getBookId());
            }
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
            BookmarkStore progressStore = DatabaseManager.getProgressDatabase();
            if (item != null) {
                progressStore.deleteBookmark(item.getPath(), item.getSummary(), item.getLastChapterIndex(), item.getChapterName(), item.getCreateTime(), item.getSortOrder(), item.getReadPosition());
            }
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            onResume();
        }
    }
}
