/*
 * Ties the bottom edit panel's four text buttons to an EditPanelListener and keeps their labels
 * and enabled state in step with the selection. Callers pass the selected and all items to refresh
 * after each change; setPanelVisible also toggles the home tab bar. Each click is forwarded to the
 * listener and then reported to SensorsDataAutoTrackHelper.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.home.Changdu;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

/**
 * 编辑面板
 */
public class BookShelfEditPanel implements View.OnClickListener {
    private View panel;
    private TextView selectText;
    private TextView moveText;
    private TextView deleteText;
    private TextView bookDetailText;
    private BookShelfActivity activity;

    private EditPanelListener listener;

    /**
     * Views are resolved at once, so the activity's content must already contain
     * R.id.shelf_edit_panel.
     */
    public BookShelfEditPanel(BookShelfActivity activity, EditPanelListener listener) {
        this.activity = activity;
        this.listener = listener;
        initViews();

    }

    private void initViews() {
        panel = activity.findViewById(R.id.shelf_edit_panel);


        selectText = (TextView) panel.findViewById(R.id.sel_tex);
        bookDetailText = (TextView) panel.findViewById(R.id.book_detail_text);
        moveText = (TextView) panel.findViewById(R.id.mov_book_text);
        deleteText = (TextView) panel.findViewById(R.id.del_books);

        deleteText.setOnClickListener(this);
        selectText.setOnClickListener(this);
        moveText.setOnClickListener(this);
        // Focus recolours the move button: the selector colour while focused, uniform_text_21
        // otherwise.
        moveText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    moveText.setTextColor(activity.getResources().getColor(R.color.book_shelf_manage_text_selector));
                } else {
                    moveText.setTextColor(activity.getResources().getColor(R.color.uniform_text_21));
                }
            }
        });
        bookDetailText.setOnClickListener(this);
    }

    /**
     * The select button shows the unselect-all label whenever every item is selected, including 0
     * of 0. Move and delete need at least one selection, and detail needs a single non-special
     * item.
     */
    private void updateButtons(int selected, int count, boolean isSingleChoose) {
        deleteText.setText(activity.getString(R.string.delete_books, selected + ""));
        if (selected == count) {
            selectText.setText(activity.getString(R.string.nuselect_all));
        } else {
            selectText.setText(activity.getString(R.string.select_all));
        }

        moveText.setEnabled(selected > 0);// 移动
        deleteText.setEnabled(selected > 0);// 删除
        bookDetailText.setEnabled(isSingleChoose);// 书详情

    }

    /**
     * Sets the unselect-all label whatever the current counts are.
     */
    public void resetSelectText() {
        selectText.setText(activity.getString(R.string.nuselect_all));
    }

    public void setPanelVisible(boolean visible) {
        if (visible) {
            Changdu.setTabBarHidden(activity, true);
            panel.setVisibility(View.VISIBLE);
        } else {
            Changdu.setTabBarHidden(activity, false);
            panel.setVisibility(View.GONE);
        }
    }

    public void refresh(List<BookshelfManager.BookshelfItem> selected, List<BookshelfManager.BookshelfItem> allItems) {
        int selectedCount = selected.size();
        // Needs exactly one selection. The selected item is checked for special
        // type.
        boolean isSingleChoose = selectedCount == 1 && !(selected.get(0).isSpecialType());//详情

        updateButtons(selectedCount, allItems.size(), isSingleChoose);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // An unknown id matches nothing, but the click is still tracked.
        switch (v.getId()) {
            case R.id.del_books:
                listener.onDeleteClick();
                break;
            case R.id.sel_tex:
                listener.onSelectClick();
                break;
            case R.id.mov_book_text:
                listener.onMoveClick();
                break;
            case R.id.book_detail_text:
                listener.onDetailClick();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    public interface EditPanelListener {
        void onDeleteClick();

        void onMoveClick();

        void onDetailClick();

        void onSelectClick();
    }

}
