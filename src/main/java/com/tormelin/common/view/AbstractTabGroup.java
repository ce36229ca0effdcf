/*
 * Lays out a fixed row of six tab views that the subclass creates during construction, and tracks
 * which tab is selected. setTabs binds a TabInfo to each leading tab through bindTab and hides the
 * rest, so the child list never changes after construction. The selection lives in selectedIndex,
 * and updateSelection marks only that tab as selected. Clicks reach the selection through the
 * TabClickListener that setOnTabChangeListener installs; it filters rapid clicks and reports
 * changes. The styling setters either loop over every tab or check an index before calling the
 * abstract per-tab hooks.
 */
package com.tormelin.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.tormelin.os.ViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTabGroup<T extends View> extends LinearLayout {

    private static final int DEFAULT_TEXT_SIZE = 14;
    /***
     * 动画时间
     */
    private static final int ANIMATION_DURATION = 1000;
    /**
     * Returns a new params object on every call so that no two tabs share one. setTabParams
     * changes a tab's params in place, and a shared object would resize every tab at once. The
     * defaults wrap the content, fill the height, centre vertically and take no weight.
     */
    private static TabLayoutParams createDefaultLayoutParams() {
        TabLayoutParams lp;
        lp = new TabLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.weight = 0;
        return lp;
    }
    /**
     * 最大Tab数
     */
    public static final int DEFAULT_TAB_COUNT = 6;
    /**
     * 文本信息
     */
    private TabInfo[] tabInfos;
    /**
     * 上次点击时间，用于过滤频繁点击
     */
    private long lastClickTime;
    /**
     * 当前Tab位置
     */
    private int selectedIndex;
    /**
     * 页卡切换监听
     */
    private OnTabChangeListener tabChangeListener;
    /**
     * 支持触摸屏蔽
     */
    private boolean touchEnabled = true;

    /**
     * Holds the tab views in child order. initTabs fills it once and nothing removes entries, so
     * its size is the tab count and each view's index equals its id.
     */
    private List<T> tabViews = new ArrayList<T>(DEFAULT_TAB_COUNT);

    private int pendingIndex = 0;

    /***
     * 初始化Tabs
     */
    private void initTabs() {
        // This runs from the constructor, so createTabView is called before any subclass field
        // initializer or constructor body has run. Subclass implementations must not rely on their
        // own instance fields. Each tab gets id i, from 0 to 5, and its own default params.
        for (int i = 0; i < DEFAULT_TAB_COUNT; i++) {
            tabViews.add(createTabView());
            tabViews.get(i).setId(i);
            addView(tabViews.get(i), createDefaultLayoutParams());
        }
    }
    /**
     * 创建页卡
     */
    public abstract T createTabView();

    /***
     * 初始化
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Tab 0 is recorded as selected, but no tab's selected state is set until updateSelection
        // runs.
        selectedIndex = 0;
        initTabs();
    }

    /***
     * 根据当前索引 反色背景
     */
    private void updateSelection() {
        // Sets the selected state only on the tab at selectedIndex and clears it on all the
        // others, which drives state-list drawables and colour lists. An out-of-range index leaves
        // every tab unselected.
        if (getTabCount() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                if (tabViews.get(i) != null) {
                    tabViews.get(i).setSelected(i == selectedIndex);
                }
            }
        }
    }

    /**
     * Tab布局参数
     */
    public static class TabLayoutParams extends LinearLayout.LayoutParams {
        /**
         * 定位
         */
        public IconAlign iconGravity = IconAlign.TOP;

        /**
         * Defaults to DEFAULT_TEXT_SIZE, which is 14.
         */
        public int textSize = DEFAULT_TEXT_SIZE;

        public TextStyle textStyle = TextStyle.NORMAL;


        /**
         * Copies width, height, gravity and weight from createDefaultLayoutParams: WRAP_CONTENT by
         * MATCH_PARENT, centred vertically, weight 0.
         */
        @SuppressLint("NewApi")
        public TabLayoutParams() {
            super(createDefaultLayoutParams());
        }

        public TabLayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public TabLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * A null argument falls back to LEFT, not to the field's TOP default. Like the other
         * setters it returns this so calls can be chained.
         */
        public TabLayoutParams setIconGravity(IconAlign iconGravity) {
            this.iconGravity = iconGravity == null ? IconAlign.LEFT : iconGravity;
            return this;
        }

        public TabLayoutParams setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public TabLayoutParams setTextStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

    }

    /**
     * 层次
     */
    public static enum TabLevel {
        /**
         * 一级
         */
        TOPPER,
        /**
         * 二级
         */
        LOWER
    }

    /***
     * 尖标位置
     */
    public static enum IconAlign {
        /***
         * 尖标在左
         */
        LEFT,
        /***
         * 尖标在上
         */
        TOP,
        /***
         * 尖标在右
         */
        RIGHT,
        /***
         * 尖标在下
         */
        BOTTOM,
    }

    /**
     * 字体样式
     */
    public static enum TextStyle {
        /**
         * 普通
         */
        NORMAL,
        /**
         * 粗体
         */
        BOLD,
        /**
         * 斜体
         */
        ITALIC,
        /**
         * 斜体加粗
         */
        BOLD_ITALIC
    }

    /**
     * 页卡变换监听器
     */
    public abstract static class OnTabChangeListener {

        /**
         * 页卡选中
         *
         * @param group       页卡
         * @param selectIndex 页卡索引
         */
        public abstract void onTabSelected(AbstractTabGroup group, int selectIndex);

        /**
         * 页卡预览
         *
         * @param selectIndex 页卡索引
         */
        public void onTabPreview(int selectIndex) {
        }
    }

    /**
     * Carries only the label that setTabs passes to bindTab.
     */
    public static class TabInfo {
        public TabInfo(String label) {
            this.label = label;
        }


        /**
         * 文本
         */
        public String label;
    }



    /**
     * Installed on every tab. It turns a click into a selection change, drops clicks that come too
     * close together, and reports each click to analytics.
     */
    private class TabClickListener implements OnClickListener {
        private boolean notifyListener;

        public TabClickListener(boolean notifyListener) {
            this.notifyListener = notifyListener;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            // A click passes only if more than 100 ms have gone by since the last accepted one.
            // lastClickTime starts at 0, so the first click always passes. Example: with an
            // accepted click at 1000, a click at 1080 is dropped and one at 1101 passes.
            long nowTime = System.currentTimeMillis();
            if (nowTime - AbstractTabGroup.this.lastClickTime > 100) {
            // A listener built with notifyListener false never changes the selection; it only
            // records the click time.
            if (tabChangeListener != null && notifyListener) {
                int indexOf = tabViews.indexOf(v);
                // indexOf returns -1 for a view that is not a tab. Clicking the tab that is
                // already selected changes nothing and sends no callback.
                if (indexOf > -1 && indexOf != selectedIndex) {
                    selectedIndex = indexOf;
                    updateSelection();
                    tabChangeListener.onTabSelected(AbstractTabGroup.this, selectedIndex);
                }
            }
                // Updated for every accepted click, even when no selection change happened.
                AbstractTabGroup.this.lastClickTime = nowTime;
            }
            // Runs for every click, including those the 100 ms filter dropped.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    public AbstractTabGroup(Context context) {
        this(context, null);
    }

    public AbstractTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds the tabs during construction; see initTabs for the limit this puts on
        // createTabView.
        init(context, attrs, 0);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        setOnTabChangeListener(listener, -1);
    }

    /**
     * Gives each tab a new notifying click listener, replacing any listener set on that view
     * before. A null listener removes the click listeners from every tab.
     */
    public void setOnTabChangeListener(OnTabChangeListener listener, int pendingIndex) {
        tabChangeListener = listener;
        if (getTabCount() > 0) {
            for (T tabView : tabViews) {
                if (tabView != null) {
                    tabView.setOnClickListener(listener != null ? new TabClickListener(true) : null);
                }
            }
        }
    }

    public void setSelectedTabIndex(int index) {
        setSelectedTabIndex(index, true);
    }

    /**
     * 设置选中的Tab索引
     *
     * @param index
     * @param notifyListener
     */
    public void setSelectedTabIndex(int index, boolean notifyListener) {
        // Out-of-range indices are ignored, and the selection is updated before any click is
        // dispatched.
        if (getTabCount() > 0 && index >= 0 && tabViews.size() > index) {
            if (tabViews.get(index) != null) {
                selectedIndex = index;
                updateSelection();
                // With notify, performClick dispatches through whatever click listener the tab
                // has. Without it, a non-notifying listener only records the click time, subject
                // to the 100 ms filter, and reports the click to analytics.
                if (notifyListener) {
                    tabViews.get(index).performClick();
                } else {
                    new TabClickListener(notifyListener).onClick(tabViews.get(index));
                }
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When touch is disabled, returning true consumes every event, so no tab receives a touch.
        return touchEnabled ? super.dispatchTouchEvent(ev) : true;
    }

    /**
     * 页卡个数
     */
    public int getTabCount() {
        // Counts hidden tabs too, so after construction this is always DEFAULT_TAB_COUNT.
        return tabViews != null ? tabViews.size() : 0;
    }

    /**
     * 页卡选中
     */
    public int getSelectedTabIndex() {
        return selectedIndex;
    }

    /**
     * 设置页卡文本字号
     */
    public void setTabTextSize(int textSize) {
        // Sizes of zero or below are ignored.
        if (textSize > 0 && getTabCount() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                setTabTextSize(i, textSize);
            }
        }
    }



    /**
     * 设置页卡边距
     *
     * @param padding_left   左边距
     * @param padding_top    上边距
     * @param padding_right  右边距
     * @param padding_bottom 底边距
     */
    public void setTabPadding(int padding_left, int padding_top, int padding_right, int padding_bottom) {
        if (getTabCount() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                setTabPadding(i, padding_left, padding_top, padding_right, padding_bottom);
            }
        }
    }

    /**
     * 设置页卡颜色列表
     */
    public void setTabTitleColorStateList(ColorStateList colorStateList) {
        if (colorStateList != null && getTabCount() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                setTabTitleColorStateList(i, colorStateList);
            }
        }
    }
    /**
     * 设置页卡参数
     *
     * @param width  页卡宽度
     * @param height 页卡高度
     * @param weight 权重
     */
    public void setTabParams(int width, int height, int weight) {
        if (getTabCount() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                setTabParams(i, width, height, weight);
            }
        }
    }

    /**
     * 设置页卡背景
     */
    public void setTabBackgroundDrawable(Drawable drawable) {
        if (getTabCount() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                setTabBackgroundDrawable(i, drawable);
            }
        }
    }


    /**
     * 设置页卡填充边距
     *
     * @param tabIndex    页卡索引
     * @param paddingLeft   左边距
     * @param paddingTop    上边距
     * @param paddingRight  右边距
     * @param paddingBottom 底边距
     */
    public void setTabPadding(int tabIndex, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        // -1 for any side keeps that side's current padding. Example: setTabPadding(2, 10, -1, 10,
        // -1) changes only tab 2's left and right padding.
        if (getTabCount() > 0 && tabIndex >= 0 && tabViews.size() > tabIndex && tabViews.get(tabIndex) != null) {
            tabViews.get(tabIndex).setPadding(
                    paddingLeft == -1 ? tabViews.get(tabIndex).getPaddingLeft() : paddingLeft,
                    paddingTop == -1 ? tabViews.get(tabIndex).getPaddingTop() : paddingTop,
                    paddingRight == -1 ? tabViews.get(tabIndex).getPaddingRight() : paddingRight,
                    paddingBottom == -1 ? tabViews.get(tabIndex).getPaddingBottom() : paddingBottom);
        }
    }

    /**
     * 设置页卡字号
     *
     * @param tabIndex 页卡索引
     * @param textSize 文本大小
     */
    public void setTabTextSize(int tabIndex, int textSize) {
        // Requires a positive size and a valid index before calling the subclass hook.
        if (textSize > 0 && getTabCount() > 0 && tabIndex >= 0 && tabViews.size() > tabIndex) {
            setTabTextSize(tabViews.get(tabIndex), textSize);
            if (tabInfos == null || tabIndex >= tabInfos.length) return;

        }
    }

    /**
     * 设置页卡背景图
     *
     * @param tabIndex 页卡索引
     * @param resId    背景图资源id
     */
    public void setTabBackgroundResource(int tabIndex, int resId) {
        if (getTabCount() > 0 && tabIndex >= 0 && tabViews.size() > tabIndex && tabViews.get(tabIndex) != null) {
            tabViews.get(tabIndex).setBackgroundResource(resId);
        }
    }

    public void setTabGap(int gap) {
        final int count = tabViews.size();
        // Starts at 1, so the first tab gets no left margin. With 6 tabs and a gap of 8, tabs 1 to
        // 5 each get leftMargin 8. Hidden tabs are included as well.
        for (int i = 1; i < count; i++) {
            T child = tabViews.get(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            if (null == layoutParams) {
                continue;
            }
            layoutParams.leftMargin = gap;
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Applies to every tab, hidden ones included, through the subclass hook.
     */
    public void setTabGravity(int value) {
        T child;
        for (int i = 0; i < tabViews.size(); i++) {
            child = tabViews.get(i);
            setTabGravity(child, value);
        }
    }

    public abstract void setTabGravity(T child, int value);

    /***
     * 设置所有页卡背景图
     */
    public void setTabBackgroundResource(int resId) {
        if (getTabCount() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                setTabBackgroundResource(i, resId);
            }
        }
    }

    /***
     * 设置页卡颜色列表
     */
    public void setTabTitleColorStateList(int tabIndex, ColorStateList colorStateList) {
        if (colorStateList != null && getTabCount() > 0 && tabIndex >= 0 && tabIndex < tabViews.size() && tabViews.get(tabIndex) != null) {
            applyTabTitleColor(tabViews.get(tabIndex), colorStateList);
        }
    }

    protected abstract void applyTabTitleColor(T tabView, ColorStateList colorStateList);


    /**
     * 设置页卡颜色列表
     *
     * @param resourceId 颜色资源id
     */
    public void setTabTitleColorStateListResource(int resourceId) {
        // An unknown resource id makes getColorStateList throw Resources.NotFoundException.
        setTabTitleColorStateList(getResources().getColorStateList(resourceId));
    }

    /**
     * 设置页卡颜色列表
     *
     * @param colorStateList 颜色列表
     */
    public void setTabTitleColorStateListResource(ColorStateList colorStateList) {
        setTabTitleColorStateList(colorStateList);
    }


    /**
     * 设置页卡颜色列表
     *
     * @param tabIndex       页卡索引
     * @param colorStateList 颜色列表
     */
    public void setTabTitleColorStateListResource(int tabIndex, ColorStateList colorStateList) {
        setTabTitleColorStateList(tabIndex, colorStateList);
    }

    /**
     * 设置页卡颜色列表
     *
     * @param tabIndex   页卡索引
     * @param resourceId 颜色资源id
     */
    public void setTabTitleColorStateListResource(int tabIndex, int resourceId) {
        setTabTitleColorStateList(tabIndex, getResources().getColorStateList(resourceId));
    }

    /**
     * 设置页卡背景
     */
    public void setTabBackgroundDrawable(int tabIndex, Drawable drawable) {
        if (getTabCount() > 0 && tabIndex >= 0 && tabViews.size() > tabIndex && tabViews.get(tabIndex) != null && drawable != null) {
            // newDrawable gives each tab its own instance built from the shared constant state, so
            // state changes such as pressed or selected on one tab do not appear on the others. A
            // null drawable is ignored.
            ViewUtils.setBackground(tabViews.get(tabIndex), drawable.getConstantState().newDrawable());
        }
    }

    /**
     * 设置页卡参数
     *
     * @param tabIndex 页卡索引
     * @param width    页卡宽度
     * @param height   页卡高度
     * @param weight   权重
     */
    public void setTabParams(int tabIndex, int width, int height, int weight) {
        if (getTabCount() > 0 && tabIndex >= 0 && tabViews.size() > tabIndex && tabViews.get(tabIndex) != null) {
            // The cast holds while tabs keep the TabLayoutParams that initTabs gave them; params
            // of another type would make it throw ClassCastException. The int weight is widened to
            // float.
            TabLayoutParams layoutParams = (TabLayoutParams) tabViews.get(tabIndex).getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.weight = weight;
            tabViews.get(tabIndex).setLayoutParams(layoutParams);
        }
    }

    /**
     * Keeps the array and binds each entry to the tab at the same index. Example: with 3 infos,
     * tabs 0 to 2 are bound and visible and tabs 3 to 5 become GONE. Entries after the sixth are
     * ignored.
     */
    public void setTabs(TabInfo... tabInfos) {
        this.tabInfos = tabInfos;
        for (int i = 0, count = tabViews.size(); i < count; i++) {
            if (i < tabInfos.length) {
                bindTab(tabViews.get(i), tabInfos[i],i);
            }
            tabViews.get(i).setVisibility(i < tabInfos.length ? VISIBLE : GONE);
        }
    }

    /**
     * 设置页卡字号
     *
     * @param child     页卡
     * @param textSize 文本大小
     */
    public abstract void setTabTextSize(T child,
                                        int textSize);

    /**
     * 绑定tab上的数据
     * @param child 要设置的tab
     * @param tabInfo tab的数据
     */
    public abstract void bindTab(T child, TabInfo tabInfo,int index);

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {


        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }



    @Override
    public void setSoundEffectsEnabled(boolean soundEffectsEnabled) {
        super.setSoundEffectsEnabled(soundEffectsEnabled);
        // Passes the setting on to each tab because the click sounds come from the tab views, not
        // from the group.
        if (tabViews != null && tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                if (tabViews.get(i) != null) {
                    tabViews.get(i).setSoundEffectsEnabled(soundEffectsEnabled);
                }
            }
        }
    }

}
