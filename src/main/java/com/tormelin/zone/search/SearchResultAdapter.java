/*
 * Backs a search list with two sections: history rows from visibleItems first, then store rows
 * from storeItems, with positions past the history count mapped into the store list. Callers feed
 * it through setKeyword, setHistoryItems and setStoreItems, and each setter rewrites row titles
 * with the keyword highlighted; the history setter also collapses history to its first two
 * entries. getView picks one of four layouts from the row type and passes binding to a ViewHolder
 * subclass that reads adapter state such as mode and keyword. Taps on a row's right button reach
 * onClick, which opens a shelf file or dispatches an action URL. A shelf row's delete button and
 * confirm view drive a two-step removal that edits historyItems and redraws the list.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.BookCoverImageView2;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.SmartTextView;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.HighLightTextHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

@SuppressWarnings("deprecation")
public class SearchResultAdapter extends BaseAdapter implements View.OnClickListener
{
    /**
     * 在书城的item
     */
    private static final int TYPE_BOOK_STORE = 0;
    /**
     * 在书架的item
     */
    private static final int TYPE_BOOK_SHELF = 1;


    /**
     * View type for group rows, used for both TYPE_GROUP_HEAD and TYPE_GROUP_COLLAPSED data.
     */
    private static final int TYPE_GROUP = 2;

    /**
     * 搜索历史的item
     */
    private static final int TYPE_HISTORY = 3;

    /**
     * Only the array's length is used here: getViewTypeCount returns 4, which covers the view type
     * indexes 0 through 3 that getItemViewType returns.
     */
    public static final int[] VIEW_TYPES = new int[] {TYPE_BOOK_STORE, TYPE_BOOK_SHELF, TYPE_GROUP,
            TYPE_GROUP};

    public static final int VIEW_TYPE_COUNT = VIEW_TYPES.length;

    /**
     * Store results, drawn after the history rows; null until setStoreItems is called.
     */
    private ArrayList<SearchData> storeItems;

    /**
     * The caller's history list, kept by reference, so deleteBook's removals change the caller's
     * list too.
     */
    private LinkedList<SearchData> historyItems;

    /**
     * History rows actually shown, rebuilt from historyItems and mode; getCount and getItem index
     * into this list, not into historyItems.
     */
    private LinkedList<SearchData> visibleItems;

    /**
     * Current query; drives title highlighting and, in HistoryHolder, the icon shown for
     * search-result rows.
     */
    private String keyword;

    private Activity activity;

    /**
     * Told onAttach when a shelf row's confirm view slides in, and onDetach after the confirm view
     * is tapped.
     */
    private SearchActivity.SearchSelectionListener resultListener;

    /**
     * as the NumberFormat for book rating.
     */
    DecimalFormat ratingFormat = new DecimalFormat("0.0");

    /**
     * Opens a shelf file from onClick when the item carries no action URL.
     */
    FileBrowserHelper bookshelfHelper = null;

    public SearchResultAdapter(Activity activity)
    {
        super();
        this.activity = activity;
        visibleItems = new LinkedList<>();
        bookshelfHelper = FileBrowserHelper.create(activity);
    }

    /**
     * Holds MODE_COLLAPSED or MODE_EXPANDED; toggleExpand flips it and GroupHolder reads it to
     * label the toggle and the count.
     */
    private int mode = SearchData.MODE_COLLAPSED;

    /**
     * Returned by getItem for a position outside both lists. Its TYPE_SHELF_ITEM type maps to the
     * history layout, and its non-String data makes HistoryHolder's cast fail inside its try, so
     * no text is bound.
     */
    private SearchData emptyItem = new SearchData(SearchData.TYPE_SHELF_ITEM,
            (Object) new Object());

    /**
     * Recomputes visibleItems from historyItems and mode without notifying, so callers decide when
     * to refresh. With two or fewer history entries every history entry is shown, whatever the
     * mode. A null history leaves the list empty.
     */
    private void rebuildVisibleItems() {

        visibleItems.clear();
        if (historyItems == null || historyItems.size() <= 2) {
            if (historyItems != null)
                visibleItems.addAll(historyItems);

            return;
        }

        // Collapsed keeps indexes 0 and 1 and expanded keeps everything: five entries show two
        // rows or five rows.
        if (mode == SearchData.MODE_COLLAPSED) {
            // rollup pattern.
            visibleItems.add(historyItems.get(0));
            visibleItems.add(historyItems.get(1));
        } else if (mode == SearchData.MODE_EXPANDED) {
            // full pattern.
            visibleItems.addAll(historyItems);
        }
    }

    /**
     * Loads the cover from the shelf item or, when that item is null, from the cover URL. Every
     * setter below still runs, so a store row gets -1 codes and empty strings and a recycled cover
     * drops the previous row's shelf data.
     */
    private static void bindCover(BookCoverImageView2 cover, String covertUrl,
            String thumbnailUrl, final BookshelfManager.BookshelfItem bookShelfItem)
    {
        if (bookShelfItem != null) {
            cover.setCurrentBookShelfItem(bookShelfItem);
        } else {
            cover.setImageUrl(covertUrl);
        }

        cover.setResType(bookShelfItem == null ? -1 : bookShelfItem.bookType);
        cover.setCoverType(bookShelfItem == null ? -1 : bookShelfItem.shelfKind);
        cover.setCoverIndex(bookShelfItem == null ? -1 : bookShelfItem.coverType);
        cover.setBookCover(bookShelfItem == null ? "" : bookShelfItem.thumbnailPath);
        cover.setCustomCover(bookShelfItem == null ? "" : bookShelfItem.coverUrl);
        cover.setBookName(bookShelfItem == null ? "" : bookShelfItem.fileName);
    }

    /**
     * Overwrites data.title with the highlighted title; when the payload yields no title,
     * data.title keeps its old value.
     */
    private void resolveHighlight(String keyword, SearchData data) {
        String title = extractTitle(data);
        if (title != null)
            data.title = highlightText(activity, title, keyword);
    }

    /**
     * Only folders still in the NEW state are reset; files and folders already seen are left
     * alone.
     */
    private void markNewRead(BookshelfManager.BookshelfItem bookItem) {
        if (bookItem.isFolder() && bookItem.state == BookshelfManager.ItemState.NEW)
            BookshelfManager.resetState(bookItem.path);
    }

    /**
     * Clears shelf child states for the clicked shelf item's path and name before the item is
     * opened or its action is dispatched.
     */
    private void recordSearch(String path, String key) {
        BookshelfManager.clearChildStates(path, key);
    }

    /**
     * Flips the delete-option row's selected state in the dialog; that state becomes deleteBook's
     * isDelete argument when the dialog confirms.
     */
    private View.OnClickListener toggleSelectListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {
            v.setSelected(!v.isSelected());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * getView passes this as BookShelfHolder's delete argument, so it runs when the delete button
     * is tapped. It hides that button and slides in the confirm view, which makes deletion take
     * two taps.
     */
    private View.OnClickListener bookOpenClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {

            // The holder comes from the button's tag, which BookShelfHolder.bind sets on shelf
            // rows.
            BookShelfHolder bookHolder = (BookShelfHolder) v.getTag();
            bookHolder.deleteButton.setVisibility(View.GONE);
            bookHolder.deleteConfirmView.startAnimation(AnimationUtils.loadAnimation(v.getContext(),
                    R.anim.show_left_anim));
            bookHolder.deleteConfirmView.setVisibility(View.VISIBLE);

            if (resultListener != null) {
                resultListener.onAttach(bookHolder);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * getView passes this as BookShelfHolder's confirm argument, so it runs on the confirm view,
     * the second tap of a delete.
     */
    private View.OnClickListener bookDeleteClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {

            BookShelfHolder bookHolder = (BookShelfHolder) v.getTag();

            // The book comes from itemTagView, which bind tagged with the row's BookshelfItem.
            BookshelfManager.BookshelfItem item = (BookshelfManager.BookshelfItem) bookHolder.itemTagView
                    .getTag();

            boolean isNdl = BookShelfActivity.isNdlFile(item.path);

            // Files that isNdlFile accepts are removed at once with isDelete true; others wait for
            // the dialog, where the option row's state sets isDelete.
            if (isNdl) {
                deleteBook(item, isNdl);
            } else {
                createDeleteDialog(item).show();
            }

            // onDetach fires right after the tap, before the dialog is answered, even if the
            // dialog is later cancelled.
            if (resultListener != null) {
                resultListener.onDetach(bookHolder);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Builds the confirm dialog in code: a prompt line, then a tappable row holding a label and a
     * checkbox image. The row's selected state is the isDelete choice, and the row starts
     * unselected.
     */
    private Dialog createDeleteDialog(final BookshelfManager.BookshelfItem bookItem) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(activity);
        textView.setTextColor(activity.getResources().getColor(R.color.common_black));
        textView.setTextSize(20);
        textView.setPadding(20, 10, 10, 10);
        textView.setText(activity.getString(R.string.hint_deletebook));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layout.addView(textView, params);
        final LinearLayout deleteOptionView = new LinearLayout(activity);
        deleteOptionView.setOrientation(LinearLayout.HORIZONTAL);
        textView = new TextView(activity);
        textView.setTextColor(activity.getResources().getColor(R.color.common_black));
        textView.setTextSize(16);
        textView.setPadding(20, 10, 10, 15);
        textView.setText(activity.getResources().getString(
                R.string.hint_deletebook_resource));
        deleteOptionView.addView(textView, params);
        ImageView toggleButton = new ImageView(activity);
        toggleButton.setBackgroundResource(R.drawable.checkbox_2_selector);
        toggleButton.setPadding(10, 10, 10, 10);
        deleteOptionView.addView(toggleButton, params);
        // The listener sits on the whole row; setSelected on a ViewGroup also reaches its
        // children, so the checkbox image follows the row's state.
        deleteOptionView.setOnClickListener(toggleSelectListener);
        layout.addView(deleteOptionView, params);

        ViewDialog dialog = new ViewDialog(activity, R.string.delete_hint, layout, R.string.cancel,
                R.string.common_btn_confirm);
        dialog.setListener(new ViewDialog.ResultListener()
        {
            // Only this callback deletes, reading the row's selected state at the moment of the
            // tap; onButton1 does nothing and leaves the book in place.
            @Override
            public void onButton2(int ordinal)
            {
                SearchResultAdapter.this.deleteBook(bookItem, deleteOptionView.isSelected());
            }

            @Override
            public void onButton1(int ordinal)
            {
            }
        });

        return dialog;
    }

    /**
     * Removes the book through BookshelfUtils, then drops the first history wrapper whose data is
     * the same object, matched with == rather than equals. historyItems must be non-null here.
     */
    private void deleteBook(BookshelfManager.BookshelfItem item, boolean isDelete) {

        BookshelfUtils.removeBookItem(item, DatabaseManager.getProgressDatabase(),
                DatabaseManager.getShelfDatabase(),
                isDelete);
        // the history list holds SearchData wrappers, so remove the one wrapping this book
        for (Iterator<SearchData> iterator = historyItems.iterator(); iterator.hasNext(); ) {
            if (iterator.next().data == item) {
                iterator.remove();
                break;
            }
        }
        // Rebuild before notifying so that getCount and getItem already see the shorter list.
        // Three collapsed entries minus one leave two, and both then show whatever the mode.
        rebuildVisibleItems();
        notifyDataSetChanged();
    }


    /**
     * Collapses history and rebuilds without notifying; the caller must call notifyDataSetChanged.
     */
    public void resetMode() {
        mode = SearchData.MODE_COLLAPSED;
        rebuildVisibleItems();
    }

    /**
     * Highlights each title with the current keyword, then collapses; a null list yields no
     * history rows.
     */
    public void setHistoryItems(LinkedList<SearchData> items) {
        historyItems = items;
        if(historyItems != null) {
            for (SearchData history : historyItems)
                resolveHighlight(keyword, history);
        }
        resetMode();
    }

    /**
     * Re-highlights both lists in place but neither rebuilds nor notifies. An empty keyword
     * restores plain titles because highlightText then returns the text unchanged.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (storeItems != null) { // reset title for highlight
            for (SearchData store : storeItems)
                resolveHighlight(keyword, store);
        }

        if (historyItems != null) { // reset title for highlight
            for (SearchData history : historyItems)
                resolveHighlight(keyword, history);
        }
    }

    /**
     * When the URL parses and its action is readuserdo, it goes to startReaduserdo with listeners
     * that ignore both outcomes. Everything else, including a URL that fails to parse, goes to
     * dispatchUrl.
     */
    private void handleAction(String url) {
        NdAction.ActionData actionData = NdAction.ActionData.parse(url);
        if (actionData != null && "readuserdo".equals(actionData.getAction())) {
            NdActionDispatcher.startReaduserdo(activity, url, "",
                    null, new ReaduserdoNdAction.ReadUserDoListener()
                    {
                        @Override
                        public void onReadUserDoSuccess(ProtocolData.Response_7001 response)
                        {
                        }

                        @Override
                        public void onReadUserDoFail(ProtocolData.Response_7001 response)
                        {
                        }
                    });
        } else {
            NdActionDispatcher.create(activity).dispatchUrl(url, true);
        }
    }

    /**
     * Unlike the history setter, this needs a non-null list because the loop dereferences it; no
     * notify follows.
     */
    public void setStoreItems(ArrayList<SearchData> storeItems) {
        this.storeItems = storeItems;

        for (SearchData item : storeItems)
            resolveHighlight(keyword, item);
    }

    public void setResultListener(SearchActivity.SearchSelectionListener listener) {
        this.resultListener = listener;
    }

    /**
     * XOR with FLAG_EXPAND_TOGGLE turns 0x100100 into 0x110100 (expanded) and back again; the list
     * is then rebuilt and redrawn.
     */
    public void toggleExpand() {
        mode ^= SearchData.FLAG_EXPAND_TOGGLE;
        rebuildVisibleItems();
        notifyDataSetChanged();
    }

    /**
     * 分组头不可点击
     */
    @Override
    public boolean isEnabled(int position)
    {
        SearchData searchData = getItem(position);

        // Any type with bit 0x10 set is disabled. That covers the 0x10 and 0x11 group rows and
        // also shelf types 0x110 and 0x111, which respond only through their buttons; 0x1100 &
        // 0x10 = 0 keeps store rows enabled.
        return (searchData.type & SearchData.TYPE_GROUP_HEAD) != SearchData.MASK_GROUP_HEAD;
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = getItem(position).type;

        // Every type not listed here, such as TYPE_DEFAULT, TYPE_KEYWORD_HISTORY,
        // TYPE_SEARCH_RESULT and emptyItem's TYPE_SHELF_ITEM, uses the history layout.
        switch (type) {
        case SearchData.TYPE_GROUP_HEAD:
        case SearchData.TYPE_GROUP_COLLAPSED:
            return TYPE_GROUP;
        case SearchData.TYPE_BOOK_SHELF:
        case SearchData.TYPE_BOOK_SHELF_ALT:
            return TYPE_BOOK_SHELF;
        case SearchData.TYPE_STORE_ITEM:
            return TYPE_BOOK_STORE;
        default:
            return TYPE_HISTORY;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        SearchData item = getItem(position);
        ViewHolder holder = null;
        View view = null;
        // A view is inflated only when none is recycled. Reuse relies on ListView passing a
        // convertView of the same view type, so its tag already holds the matching holder.
        if (convertView == null) {
            switch (type) {
            case TYPE_BOOK_STORE:
                convertView = View.inflate(activity, R.layout.search_data_layout_book_store, null);
                BookStoreHolder bookHolder = new BookStoreHolder(convertView, this);
                convertView.setTag(bookHolder);
                holder = bookHolder;
                view = convertView;
                break;
            case TYPE_BOOK_SHELF:
                convertView = View.inflate(activity, R.layout.search_data_layout_book_shelf, null);
                // With this argument order, rightInfoView gets the adapter's onClick, the confirm
                // view gets bookDeleteClickListener and the delete button gets
                // bookOpenClickListener.
                BookShelfHolder booShelfHolder = new BookShelfHolder(convertView, this,
                        bookDeleteClickListener, bookOpenClickListener);
                convertView.setTag(booShelfHolder);
                holder = booShelfHolder;
                view = convertView;
                break;

            case TYPE_GROUP:
                convertView = View.inflate(activity, R.layout.search_data_layout_group, null);
                GroupHolder groupHolder = new GroupHolder(convertView, groupToggleListener);
                convertView.setTag(groupHolder);
                holder = groupHolder;
                view = convertView;
                break;

            case TYPE_HISTORY:
                convertView = View.inflate(activity, R.layout.search_data_layout_history, null);
                HistoryHolder historyHolder = new HistoryHolder(convertView);
                convertView.setTag(historyHolder);
                holder = historyHolder;
                view = convertView;
                break;
            default:
                break;
            }

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (holder != null) {
            // Static holders have no outer reference, so the adapter is set before every bind to
            // let them read mode, ratingFormat and history counts.
            holder.setAdapter(this);
            holder.bind(item, position);
        }

        return view;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount()
    {
        // Counts the visible history rows, not all history, plus the store rows: five history
        // entries collapsed and three store results give 2 + 3 = 5.
        return getStoreCount() + getHistoryCount();
    }

    @Override
    public SearchData getItem(int position)
    {
        // History rows come first. With two visible history rows and three store rows, position 3
        // maps to storeItems index 1, and an index past the store list returns emptyItem.
        SearchData data = emptyItem;
        if (visibleItems != null) {
            int historyCount = getHistoryCount();
            if (position >= historyCount) {
                int storePosition = position - historyCount;
                if (storePosition > -1 && storePosition < storeItems.size()) {
                    data = storeItems.get(storePosition);
                }
            } else {
                data = (SearchData) visibleItems.get(position);
            }

        } else {
            data = (SearchData) storeItems.get(position);
        }

        return data;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    public int getHistoryCount() {
        if (visibleItems != null)
            return visibleItems.size();
        else
            return 0;
    }

    /**
     * Based on the full history list, not visibleItems; returns 0 both for a null list and for a
     * single entry.
     */
    public int getHistoryLastIndex() {
        if (historyItems != null)
            return historyItems.size() - 1;
        else
            return 0;
    }

    public int getStoreCount() {
        if (storeItems != null)
            return storeItems.size();
        else
            return 0;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Binds a shelf row with its cover, title, author and read progress, plus the right button and
     * the two-step delete controls whose listeners come from the constructor.
     */
    public static class BookShelfHolder extends ViewHolder
    {
        View itemView;
        View bookView;
        BookCoverImageView2 coverView;
        TextView titleView;
        TextView authorView;
        TextView rightInfoView;

        /**
         * Never added to the layout; it only carries the bound BookshelfItem as its tag for
         * bookDeleteClickListener.
         */
        public View itemTagView; // item 的tag
        View deleteButton;
        View deleteConfirmView;
        private TextView readProgressView; // 阅读进度

        private View.OnClickListener confirmListener;

        private View.OnClickListener deleteListener;

        private View.OnClickListener openListener;

        /**
         * The listeners are attached once here: open to rightInfoView, confirm to
         * deleteConfirmView and delete to deleteButton, so what runs depends on the caller's
         * argument order.
         */
        public BookShelfHolder(View view, View.OnClickListener open, View.OnClickListener confirm,
                View.OnClickListener delete) {
            this.confirmListener = confirm;
            this.deleteListener = delete;
            this.openListener = open;
            itemView = view;
            bookView = view.findViewById(R.id.book);
            coverView = (BookCoverImageView2) view.findViewById(R.id.cover);
            coverView
                    .setImageResource(BookCoverLayout.CoverStyle
                            .getCoverResId(BookCoverLayout.CoverStyle.SMALL));
            titleView = (TextView) view.findViewById(R.id.title);
            authorView = (TextView) view.findViewById(R.id.author);
            rightInfoView = (TextView) view.findViewById(R.id.rightInfo);
            deleteButton = view.findViewById(R.id.btn_delete);
            deleteConfirmView = view.findViewById(R.id.deleteConfirm);
            readProgressView = (TextView) view.findViewById(R.id.readProgress);

            itemTagView = new View(view.getContext());
            ViewUtils.setBackgroundDrawable(rightInfoView, SkinManager.getInstance().getDrawable(
                    "search_reader_book_btn_selector"));
            rightInfoView.setTextColor(SkinManager.getInstance().getColorStateList(
                    "search_reader_btn_color_selector"));

            rightInfoView.setOnClickListener(open);
            deleteConfirmView.setOnClickListener(confirm);
            deleteButton.setOnClickListener(delete);
        }

        @Override
        void bind(SearchData data, int position)
        {
            // A null title makes toString throw; the catch leaves the tracking tag unset and
            // binding carries on.
            try {
                String moudleJson = TrackPositionHelper.buildModuleJson(data.title.toString());
                bookView.setTag(R.id.style_click_track_position, moudleJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            titleView.setText(data.title);
            // Delete controls are hidden first so a recycled view never keeps the previous row's
            // confirm state; only shelf types then show the delete button.
            deleteButton.setVisibility(View.GONE);
            deleteConfirmView.setVisibility(View.GONE);
            rightInfoView.setText(R.string.comment_to_reader);
            // onClick reads this tag to find the row's data.
            rightInfoView.setTag(data);
            switch (data.type) {
            case SearchData.TYPE_BOOK_SHELF_ALT:
            case SearchData.TYPE_BOOK_SHELF: {
                BookshelfManager.BookshelfItem itemData = (BookshelfManager.BookshelfItem) data.data;
                itemTagView.setTag(itemData);

                // Both delete controls carry this holder so that their listeners can reach the
                // row's views and its item.
                deleteButton.setTag(this);
                deleteConfirmView.setTag(this);

                deleteButton.setVisibility(View.VISIBLE);
                authorView.setVisibility(View.VISIBLE);
                String cover = TextUtils.isEmpty(itemData.coverUrl) ? itemData.thumbnailPath : itemData.coverUrl;
                bindCover(coverView, itemData.imageUrl, cover,
                        itemData);
                authorView.setText(TextUtils.isEmpty(itemData.author) ? ResourceUtil.getString(R.string.unkown_name) : itemData.author);
                rightInfoView.setText(R.string.comment_to_reader);

                LocalFileFavorite favorite = data.favoriteItem;
                // Progress text is the favorite's zip name without .txt, keeping only what follows
                // the first space. "a b.txt" gives "b", and a name without a space stays whole
                // because indexOf returns -1.
                String readPosition = (favorite == null) ? ""
                        : favorite.getZipName().replace(".txt", "");
                if (!TextUtils.isEmpty(readPosition)) {
                    readPosition = bookView.getContext().getString(R.string.read_position)
                            + readPosition.subSequence(readPosition.indexOf(" ") + 1,
                                    readPosition.length());
                } else {
                    // When that name is empty, the chapter id is shown as a percent after the
                    // read_position text, for example 42 becomes "42%". Without a favorite the
                    // text falls through to not_read.
                    if (data.favoriteItem != null) {
                        readPosition = bookView.getContext().getString(R.string.read_position)
                                + data.favoriteItem.getChapterId()
                                + "%";
                    }
                }

                if (StringUtil.isEmpty(readPosition)) {
                    readPosition = ResourceUtil.getString(R.string.not_read);
                }
                readProgressView.setText(readPosition);
                break;
            }
            default:
                break;
            }
        }

        /**
         * Returns a row to the first delete step: confirm view hidden, delete button shown.
         */
        public void resetDeleteState() {
            this.deleteConfirmView.setVisibility(View.GONE);
            this.deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds group rows. For the head row it shows the expand/collapse toggle and the hidden-entry
     * count, reading the adapter's mode and history size.
     */
    static class GroupHolder extends ViewHolder
    {
        View groupView, groupHeadView;
        TextView groupTitle, groupCount, statusView;
        private View.OnClickListener toggleListener;

        public GroupHolder(View view, View.OnClickListener toggleListener) {
            this.toggleListener = toggleListener;
            groupView = view.findViewById(R.id.group);
            groupHeadView = view.findViewById(R.id.groupHead);
            groupTitle = (TextView) view.findViewById(R.id.group_title);

            groupCount = (TextView) view.findViewById(R.id.group_count);
            statusView = (TextView) view.findViewById(R.id.status);
            // Tapping the status text runs groupToggleListener, which calls toggleExpand.
            statusView.setOnClickListener(toggleListener);
        }

        @Override
        void bind(SearchData data, int position)
        {
            groupTitle.setText((String) data.data);
            statusView.setVisibility(View.GONE);
            groupCount.setVisibility(View.GONE);
            final int type = data.type;
            boolean visible = true;

            switch (type) {
            case SearchData.TYPE_GROUP_HEAD: {
                int historyLastIndex = adapter.getHistoryLastIndex();
                // The toggle and count appear only when the full history has at least three
                // entries, the smallest size that collapsing shortens.
                if (historyLastIndex >= 2) {
                    statusView.setVisibility(View.VISIBLE);
                    groupCount.setVisibility(View.VISIBLE);

                    statusView.setText(statusView.getResources().getString(
                            (adapter.mode == SearchData.MODE_COLLAPSED) ? R.string.sign_expand
                                    : R.string.search_closed));
                }
                // In collapsed mode the count is lastIndex - 1, the number of hidden entries: five
                // entries give lastIndex 4 and a count of 3. In expanded mode the count is empty.
                groupCount
                        .setText((adapter.mode == SearchData.MODE_COLLAPSED) ? String.format(
                                ResourceUtil.getString(R.string.remain_num_book),
                                adapter.getHistoryLastIndex() - 1) : "");
                visible = false;
                break;
            }

            case SearchData.TYPE_GROUP_COLLAPSED: {
                // A collapsed-group row shows its header strip everywhere except at the top of the
                // list, position 0.
                visible = position > 0;
                break;
            }
            default:
                visible = false;
                break;
            }
            groupHeadView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds a store result row from a PortalItem_Style4 with cover, rating, category, introduction
     * and stats; its right button goes to the adapter's onClick.
     */
    static class BookStoreHolder extends ViewHolder
    {
        View bookView;
        BookCoverImageView2 coverView;
        TextView titleView, rightInfoView, scoreView, categoryView;
        SmartTextView introduceView;
        StriketTextView starInfoView;
        private View.OnClickListener onClickListener;

        public BookStoreHolder(View view, View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            bookView = view.findViewById(R.id.book);
            coverView = (BookCoverImageView2) view.findViewById(R.id.cover);
            coverView
                    .setImageResource(BookCoverLayout.CoverStyle
                            .getCoverResId(BookCoverLayout.CoverStyle.SMALL));
            titleView = (TextView) view.findViewById(R.id.title);
            rightInfoView = (TextView) view.findViewById(R.id.rightInfo);
            introduceView = (SmartTextView) view.findViewById(R.id.introduce);
            scoreView = (TextView) view.findViewById(R.id.score);
            categoryView = (TextView) view.findViewById(R.id.category);
            starInfoView = (StriketTextView) view.findViewById(R.id.starInfo);
            ViewUtils.setBackgroundDrawable(rightInfoView, SkinManager.getInstance().getDrawable(
                    "search_reader_book_btn_selector"));
            rightInfoView.setTextColor(SkinManager.getInstance().getColorStateList(
                    "search_reader_btn_color_selector"));

            rightInfoView.setOnClickListener(onClickListener);
        }

        @Override
        void bind(SearchData data, int position)
        {
            try {
                String moudleJson = TrackPositionHelper.buildModuleJson(data.title.toString());
                bookView.setTag(R.id.style_click_track_position, moudleJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            titleView.setText(data.title);
            rightInfoView.setText(R.string.comment_to_reader);
            rightInfoView.setTag(data);
            switch (data.type) {
            case SearchData.TYPE_STORE_ITEM: {
                ProtocolData.PortalItem_Style4 itemData = (ProtocolData.PortalItem_Style4) data.data;
                // Passing a null shelf item makes bindCover load img and clear any shelf fields
                // left on a recycled view.
                bindCover(coverView, itemData.img, itemData.maskImg, null);
                try {
                    // A star value that is null or not a number throws and hides the score;
                    // otherwise one decimal plus the point suffix is shown.
                    double dbRating = Double.parseDouble(itemData.star);
                    String rating = adapter.ratingFormat.format(dbRating);
                    scoreView.setText(rating + ResourceUtil.getString(R.string.point_string));
                    scoreView.setVisibility(View.VISIBLE);
                } catch (Throwable t) {
                    scoreView.setVisibility(View.GONE);
                }
                categoryView.setText(itemData.cName);
                introduceView.setText(itemData.introduce);
                starInfoView.setText(itemData.statInfo);
                // INVISIBLE rather than GONE keeps the category's space in the layout when it is
                // empty.
                if (TextUtils.isEmpty(itemData.cName)) {
                    categoryView.setVisibility(View.INVISIBLE);
                } else {
                    categoryView.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Not static, so bind reads the adapter's keyword field directly; binds text rows such as
     * keyword-history and search-result entries, with an optional icon.
     */
    class HistoryHolder extends ViewHolder
    {
        TextView textView;
        ImageView iconView;

        public HistoryHolder(View view)
        {
            textView = (TextView) view.findViewById(R.id.text);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }

        @Override
        void bind(SearchData data, int position)
        {
            try {
                String moudleJson = TrackPositionHelper.buildModuleJson(data.title.toString());
                textView.setTag(R.id.style_click_track_position, moudleJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ColorStateList colorStateList = textView.getResources().getColorStateList(
                    R.color.search_history);
            int gravity = Gravity.LEFT;

            int drawable = 0;
            final int data_type = data.type;
            // Only search-result and keyword-history types get an icon, and search results use the
            // history icon while keyword is empty. Every other type leaves drawable at 0, which
            // hides the icon.
            switch(data_type) {
                case SearchData.TYPE_SEARCH_RESULT:
                    if (data_type == SearchData.TYPE_SEARCH_RESULT && TextUtils.isEmpty(keyword)) {
                        // 没有关键字时，显示搜索历史icon
                        drawable = R.drawable.search_history_selector;
                    } else {
                        drawable = R.drawable.search_result_icon;
                    }
                    break;
                case SearchData.TYPE_KEYWORD_HISTORY:
                    drawable = R.drawable.search_result_icon;
                    break;
            }

            // A row is styled as a delete entry, centered with search_delete colors, when its type
            // is TYPE_DEFAULT or (type & 0x100000) == 0x100000.
            boolean delete = data_type == SearchData.TYPE_DEFAULT
                    || (data_type & SearchData.FLAG_DELETABLE) == SearchData.FLAG_DELETABLE;

            if (delete) {
                gravity = Gravity.CENTER;
                colorStateList = textView.getResources().getColorStateList(R.color.search_delete);
            }

            // The two text types show the highlighted title. Other types show data cast to String,
            // and a failed cast is caught, which leaves the view's earlier text in place.
            if (data_type == SearchData.TYPE_KEYWORD_HISTORY
                    || data_type == SearchData.TYPE_SEARCH_RESULT) {
                textView.setText(data.title);
            } else {
                try {
                    textView.setText((String) data.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (drawable > 0) {
                iconView.setImageResource(drawable);
            }
            iconView.setVisibility((drawable > 0) ? View.VISIBLE : View.GONE);

            textView.setTextColor(colorStateList);
            textView.setGravity(gravity);
        }

    }

    /**
     * Base for row holders: getView stores one in each view's tag and calls setAdapter, then bind,
     * on every pass.
     */
    abstract static class ViewHolder
    {
        protected SearchResultAdapter adapter;

        abstract void bind(SearchData data, int position);

        public void setAdapter(SearchResultAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * Picks the name to highlight by payload class: the shelf file name, the store title or the
     * String itself. Returns null for any other payload, including emptyItem's.
     */
    private String extractTitle(SearchData data) {
        final Object rawData = data.data;
        if (rawData instanceof BookshelfManager.BookshelfItem)
            return ((BookshelfManager.BookshelfItem) rawData).fileName;
        else if (rawData instanceof ProtocolData.PortalItem_Style4)
            return ((ProtocolData.PortalItem_Style4) rawData).title;
        else if (rawData instanceof String)
            return (String) rawData;

        return null;
    }

    /**
     * A null or empty keyword returns the plain text, which removes any earlier highlight when
     * titles are resolved again.
     */
    private static CharSequence highlightText(Context context, String text, String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            return HighLightTextHelper.highlight(new SpannableString(text), keyword);
        }
        return text;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view)
    {
        // The right button's tag is the row's SearchData set in bind; any other tag only gets the
        // tracking call at the end.
        if (view.getTag() instanceof SearchData) {
            SearchData data = (SearchData) view.getTag();
            switch (data.type) {
            case SearchData.TYPE_BOOK_SHELF_ALT:
            case SearchData.TYPE_BOOK_SHELF: {
                final BookshelfManager.BookshelfItem item = (BookshelfManager.BookshelfItem) data.data;

                recordSearch(item.path, item.name);
                String itemExtra = item.extra;
                // A shelf item with a non-empty extra is treated as an action URL: the click
                // position is reported with 500 added to the view's track position, and the file
                // is not opened.
                if (!StringUtil.isEmpty(itemExtra)) {
                    // Send jump track position
                    String positionJson = TrackPositionHelper.buildPositionJson(
                            TrackPositionHelper.getTrackPosition(view) + 500L, item.name);
                    AnalyticsReporter.reportClickPosition(positionJson);

                    handleAction(itemExtra);
                    break;
                }

                // Otherwise a NEW folder is reset first, then the file is opened.
                markNewRead(item);
                bookshelfHelper.openFile(item.getFile(), false);
                break;
            }

            // Store rows dispatch the item's rightAction through handleAction.
            case SearchData.TYPE_STORE_ITEM: {
                ProtocolData.PortalItem_Style4 portalItem = (ProtocolData.PortalItem_Style4) data.data;
                handleAction(portalItem.rightAction);
                break;
            }
            default: {
                break;
            }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Attached to each group row's status text; expands or collapses history and redraws the list.
     */
    private View.OnClickListener groupToggleListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v)
        {
            toggleExpand();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
