/*
 * Supplies the shelf grid's cells from a list of shelf items that callers may reorder in place
 * through addItem, removeItem and moveItem. Those three change the list without notifying, so the
 * caller must refresh the view itself. Special-type items get only their cover, while ordinary
 * books are bound by the activity's book list manager. Edit mode, the selection list and the
 * hidden position only affect how a cell is bound, so setHiddenPosition and setSelectItems show
 * only after a later rebind.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架网格的适配器：每格的根视图以其BookshelfItem为tag；编辑状态显示选择标记，
 * 拖拽中的格子(hiddenPosition)不可见
 */
public class BookShelfRecyclerViewAdapter extends RecyclerView.Adapter<BookShelfRecyclerViewAdapter.ItemHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, BookshelfItem bookItem);
    }

    private final BookShelfActivity activity;
    private final BookShelfActivity.ShelfGridConfig config;
    /**
     * Never null, because setDataArray swaps a null argument for an empty list; the list passed in
     * is kept as is, so its other holders see moves made here.
     */
    private List<BookshelfItem> items = new ArrayList<BookshelfItem>();
    private List<BookshelfItem> selectItems = new ArrayList<BookshelfItem>();
    private boolean edit;
    private int hiddenPosition = -1;
    private View.OnLongClickListener itemLongClickListener;
    private ItemClickListener itemClickListener;

    public BookShelfRecyclerViewAdapter(BookShelfActivity activity, BookShelfActivity.ShelfGridConfig config) {
        this.activity = activity;
        this.config = config;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public void setDataArray(List<BookshelfItem> items) {
        this.items = items == null ? new ArrayList<BookshelfItem>() : items;
        notifyDataSetChanged();
    }

    public List<BookshelfItem> getItems() {
        return items;
    }

    public void setSelectItems(List<BookshelfItem> selectItems) {
        this.selectItems = selectItems == null ? new ArrayList<BookshelfItem>() : selectItems;
    }

    public List<BookshelfItem> getSelectItems() {
        return selectItems;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    public void setHiddenPosition(int position) {
        this.hiddenPosition = position;
    }

    public void addItem(int position, BookshelfItem item) {
        // The position is clamped into 0..size, so -3 inserts at the front and a position past the
        // end appends.
        items.add(Math.max(0, Math.min(position, items.size())), item);
    }

    public void removeItem(BookshelfItem item) {
        items.remove(item);
    }

    public void moveItem(int from, int to) {
        // Removing first shifts later items down: moving index 1 to 4 in a list of six leaves the
        // moved item at index 4 of the final list.
        items.add(to, items.remove(from));
    }

    public void setItemLongClickListener(View.OnLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(activity, R.layout.shelf_book_layout, null);
        // Each cell fills the row's width and takes its height from the grid configuration.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.itemHeight));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final BookshelfItem book = items.get(position);
        View view = holder.itemView;
        view.setTag(book);
        if (book.isSpecialType()) {
            BookShelfImageView cover = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
            cover.setCurrentBookShelfItem(book);
            // Special items hide the title overlay and the name and description views, and the
            // check below never shows a selection mark for them.
            cover.setTextShow(false);
            BookshelfManager.loadCover(cover, book);
            view.findViewById(R.id.book_name).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.supportDes).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.book_name).setVisibility(View.VISIBLE);
            activity.bookListManager.bindBookView(view, book, position);
        }
        ImageView check = (ImageView) view.findViewById(R.id.shelf_delete);
        check.setVisibility(edit && !book.isSpecialType() ? View.VISIBLE : View.GONE);
        check.setSelected(selectItems.contains(book));
        // Every bind resets visibility, so a cell recycled from the hidden position becomes
        // visible again.
        view.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        // The click handler is rebuilt on each bind so it reports the item now in this cell; it
        // does nothing while no click listener is set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, book);
                }
            }
        });
        view.setOnLongClickListener(itemLongClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
