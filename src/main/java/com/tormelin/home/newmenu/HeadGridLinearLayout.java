/*
 * A LinearLayout that inflates a header menu grid, builds its MenuItem2 entries and reports a
 * tapped entry's type to a HeadGridListener. Both constructors inflate head_menu_grid into this
 * view and then run initViews. initViews finds the GridView, creates the HeadMenuGridAdapter,
 * builds the items and installs the item click handler. setBadgeVisible changes the showBadge flag
 * on an item in menuItems and refreshes the adapter. That vector is the one handed to the adapter
 * in initMenuItems.
 */
package com.tormelin.home.newmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Vector;

/**
 * 头部菜单网格
 */
public class HeadGridLinearLayout extends LinearLayout {
    /**
     * Type codes stored in MenuItem2.type, matched by findMenuItem and passed to
     * HeadGridListener.onMenuItemClick.
     */
    public static final int TYPE_READ = 0;
    public static final int TYPE_BOOK_LIST = 1;// 书库
    public static final int TYPE_SHARE = 2;// 分享
    public static final int TYPE_MESSAGE = 3;// 私信
    public static final int TYPE_COMMENT = 4;// 点评
    public static final int TYPE_SETTING = 5;// 设置
    public static final int TYPE_HELP = 6;//帮助
    private GridView gridView;
    private HeadMenuGridAdapter adapter;
    /**
     * Null until initMenuItems runs; findMenuItem handles the null case.
     */
    public Vector<MenuItem2> menuItems = null;

    private HeadGridListener clickListener = null;

    /**
     * The grid click handler reads clickListener at tap time, so a listener set later with
     * setOnClicklisten also takes effect.
     */
    public HeadGridLinearLayout(Context context, HeadGridListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.head_menu_grid, this);
        initViews(context);
        afterInflate();
    }

    /**
     * Items are added in the order read, message, comment, book list, setting, which is their grid
     * order. Resource flags then remove some. Example: with show_invite_reward and show_message
     * both false, the grid shows comment, book list and setting.
     */
    private void initMenuItems() {
        menuItems = new Vector<MenuItem2>();

        MenuItem2 readItem = new MenuItem2();
        readItem.type = TYPE_READ;
        readItem.backgroundRes = R.drawable.head_menu_item_read_icon_selector;
        readItem.text = getResources().getString(R.string.read);
        readItem.showBadge = false;

        // 私信
        MenuItem2 messageItem = new MenuItem2();
        messageItem.type = TYPE_MESSAGE;
        messageItem.backgroundRes = R.drawable.head_menu_item_whisper_icon_selector;
        messageItem.text = getResources().getString(R.string.menu_label_msg);
        messageItem.showBadge = false;


        // 点评
        MenuItem2 commentItem = new MenuItem2();
        commentItem.type = TYPE_COMMENT;
        commentItem.backgroundRes = R.drawable.head_menu_item_comment_icon_selector;
        commentItem.text = getResources().getString(R.string.label_comment);
        commentItem.showBadge = false;

        // 书库
        MenuItem2 bookListItem = new MenuItem2();
        bookListItem.type = TYPE_BOOK_LIST;
        bookListItem.backgroundRes = R.drawable.head_menu_item_book_list_icon_selector;
        bookListItem.text = getResources().getString(R.string.book_list);
        bookListItem.showBadge = false;

        // 设置
        MenuItem2 settingItem = new MenuItem2();
        settingItem.type = TYPE_SETTING;
        settingItem.backgroundRes = R.drawable.head_menu_item_setting_icon_selector;
        settingItem.text = getResources().getString(R.string.common_label_setting);
        settingItem.showBadge = false;

        // 帮助
        MenuItem2 helpItem = new MenuItem2();
        helpItem.type = TYPE_HELP;
        helpItem.backgroundRes = R.drawable.head_menu_item_help_icon_selector;
        helpItem.text = getResources().getString(R.string.menu_label_help);
        helpItem.showBadge = false;

        menuItems.add(readItem);
        menuItems.add(messageItem);
        menuItems.add(commentItem);
        menuItems.add(bookListItem);
        menuItems.add(settingItem);

        // The read entry is shown only when the show_invite_reward resource is true.
        if (!getResources().getBoolean(R.bool.show_invite_reward)) {
            menuItems.remove(readItem);
        }

        if (!getResources().getBoolean(R.bool.show_message)) {
            // 屏蔽私信入口
            menuItems.remove(messageItem);
        }

        // The adapter must already exist here, which is why initViews creates it before calling
        // initMenuItems.
        adapter.setItems(menuItems);
    }

    private void initViews(final Context context) {
        gridView = (GridView) findViewById(R.id.gv_menu_item);
        adapter = new HeadMenuGridAdapter(context);
        // Items are built after the adapter exists and before it is attached to the grid.
        initMenuItems();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that AppUtils.isFrameEnabled rejects for this view, keyed by its hash code
                // with 1000 passed, are tracked but not reported.
                if (!AppUtils.isFrameEnabled(view.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                MenuItem2 menuItem = (MenuItem2) adapter.getItem(position);
                // A null item from the adapter is only tracked; the listener is not called.
                if (menuItem == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                if (clickListener != null) {
                    clickListener.onMenuItemClick(menuItem.type);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * 设置指定item的选中状态
     */
    public void setBadgeVisible(boolean visible, int type) {
        // Does nothing if the item was removed by a resource flag. Only the read, message, setting
        // and comment types change; a found book list item is left as it is.
        MenuItem2 item = findMenuItem(type);
        if (item == null)
            return;

        switch (type) {
            case TYPE_READ:
                item.showBadge = visible;
                adapter.notifyDataSetChanged();
                break;
            case TYPE_MESSAGE:
                item.showBadge = visible;
                adapter.notifyDataSetChanged();
                break;
            case TYPE_SETTING:
                item.showBadge = visible;
                adapter.notifyDataSetChanged();
                break;
            case TYPE_COMMENT:
                item.showBadge = visible;
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Linear scan that returns the first item with a matching type. Returns null when the list is
     * not built or has no such type.
     */
    public MenuItem2 findMenuItem(int type) {
        if (menuItems == null)
            return null;

        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            MenuItem2 m = menuItems.get(i);
            if (m.type == type)
                return m;
        }

        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the listener; passing null stops taps from being reported.
     */
    public void setOnClicklisten(HeadGridListener listener) {
        clickListener = listener;
    }

    public interface HeadGridListener {
        void onMenuItemClick(int menuItemType);
    }

    /**
     * Constructor used for XML inflation. It has no listener until setOnClicklisten is called.
     */
    public HeadGridLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.head_menu_grid, this);
        initViews(context);
        afterInflate();
    }

    private void afterInflate() {
    }
}
