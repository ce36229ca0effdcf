/*
 * A reading panel anchored to the bottom of the screen that shows the scroll speed, steps it by 5
 * with the slow and rapid labels, and switches scroll or page-turn mode through up to three tabs.
 * The layout is inflated lazily by the first showAt or dismissInternal call and then attached to
 * the container. Speed is read from and saved to ReadSettings, and mode changes go to AppUtils in
 * read mode 1. User actions are reported through PanelListener. showAt re-applies the theme only
 * when ReadSettings reports a new theme id, and release detaches the view and drops the activity
 * and listener.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ScrollSpeedPanel {
    /**
     * Inflated panel root. It is null until the first initViews and again after release, and
     * showAt and dismissInternal use that null to decide whether to inflate. An inflation failure
     * also leaves it null.
     */
    private View rootView;

    /**
     * Parent the panel is attached to. Only a FrameLayout or RelativeLayout gets the view added,
     * and boosterPanel is looked up from it.
     */
    private ViewGroup container;

    private Activity activity;
    /**
     * showAt compares a touch's y with this view's top on screen to decide whether a second call
     * hides the panel.
     */
    private View boosterPanel;             // panel_booster_opeat 节点
    private TextView percentText;          // 速度百分比文本 (txt_percent)
    private TextView progressText;         // 进度值文本 (progress)
    private TextView labelSlow;            // 左侧“慢速”标签 (label_slow)
    private TextView labelRapid;           // 右侧“提速”标签 (label_rapid)
    private TextView btnScrollLeft;        // 左边的模式 Tab (bt_scroll_left)
    private TextView btnScrollMid;         // 中间的模式 Tab (bt_scroll_mid)
    private TextView btnScrollRight;       // 右边的模式 Tab (bt_scroll_right)
    private TextView btnExit;              // 关闭按钮 (btn_rolling_exit)
    /**
     * Exit caption, touched only by applyTheme for recolouring.
     */
    private TextView textExit;

    private Animation showAnim;
    private Animation hideAnim;

    private PanelListener listener; // 监听回调
    /**
     * Starting at -1 makes the first applyTheme restyle the views unless the theme id itself is
     * -1.
     */
    private int cachedThemeId = -1;
    private static final int MAX_VALUE = 99;
    /**
     * Filled by refreshTabs, which showAt reaches when the panel is hidden. tabClickListener walks
     * it to find the clicked tab's index.
     */
    private TextView[] tabButtons = new TextView[3];

    private int pendingValue;
    /**
     * Callbacks to the host. onSpeedClick comes before a speed step, onSpeedChanged after each
     * step, onSpeedSaved after the save with the true flag, onModeChanged with the chosen tab
     * index, onClose from the exit views or closeWithCallback, and onPanelDismiss from
     * dismissInternal.
     */
    public interface PanelListener {
        void onSpeedChanged(int speed);
        void onModeChanged(int mode);
        void onSpeedSaved();
        void onPanelDismiss(View v, boolean immediate, boolean fromExit);
        void onClose(View v, boolean immediate);
        void onSpeedClick();
    }

    /**
     * Only stores the references; nothing is inflated until showAt or dismissInternal needs
     * rootView.
     */
    private ScrollSpeedPanel(Activity inflater, ViewGroup container) {
        this.activity = inflater;
        this.container = container;
    }

    /**
     * Inflates layout_rolling with no parent, then attaches it full width, wrapped height, at the
     * container's bottom, using gravity for a FrameLayout or an align rule for a RelativeLayout. A
     * failure to inflate is logged and leaves rootView null. A container of any other type gets no
     * child, although rootView is still set.
     */
    private void inflateView() {
        try {
            rootView = View.inflate(activity, R.layout.layout_rolling, null);
        } catch (Throwable e) {
            Logger.error(e);
        }

        if (rootView != null) {
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                frameParams.gravity = Gravity.BOTTOM;
                container.addView(rootView, frameParams);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(rootView, relativeParams);
            }
        }
    }

    /**
     * Also requires the main thread, so a call from another thread makes dismissInternal return
     * early and skips the save with the true flag in speedClickListener.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && AppUtils.isMainThread();
    }

    /**
     * Factory over the private constructor; no view work happens here.
     */
    public static ScrollSpeedPanel create(Activity inflater, ViewGroup container) throws Throwable {
        return new ScrollSpeedPanel(inflater, container);
    }

    /**
     * Acts only when the root is visible, so a second call does not replay hideAnim.
     */
    private void hideView() {
        if (isVisible(rootView)) {
            rootView.setVisibility(View.GONE);
            rootView.startAnimation(hideAnim);
        }
    }

    /**
     * Inflates, looks up the views and wires the exit, speed and tab click listeners. The side
     * tabs' selection here follows AppUtils.getScrollModel, and refreshTabs later overrides it
     * when the panel is shown.
     */
    private void initViews() {
        inflateView();
        if (rootView != null) {
            // Searched from the container, whose hierarchy includes rootView once it has been
            // attached.
            boosterPanel = container.findViewById(R.id.panel_booster_opeat);

            percentText = rootView.findViewById(R.id.txt_percent);
            // 添加监听：关闭按钮
            rootView.findViewById(R.id.btn_rolling_exit).setOnClickListener(exitClickListener);
            rootView.findViewById(R.id.rl_rolling_exit).setOnClickListener(exitClickListener);

            labelSlow = rootView.findViewById(R.id.label_slow);
            labelSlow.setOnClickListener(speedClickListener);
            labelRapid = rootView.findViewById(R.id.label_rapid);
            labelRapid.setOnClickListener(speedClickListener);

            btnScrollMid = rootView.findViewById(R.id.bt_scroll_mid);
            btnScrollLeft = rootView.findViewById(R.id.bt_scroll_left);
            btnScrollRight = rootView.findViewById(R.id.bt_scroll_right);
            btnScrollLeft.setTag(0);
            btnScrollRight.setTag(1);
            btnScrollLeft.setOnClickListener(tabClickListener);
            btnScrollRight.setOnClickListener(tabClickListener);
            btnScrollMid.setOnClickListener(tabClickListener);
            progressText = rootView.findViewById(R.id.progress);
            // A scroll model of 1 selects the right tab; any other value selects the left one.
            if (AppUtils.getScrollModel() == 1) {
                btnScrollRight.setSelected(true);
                btnScrollLeft.setSelected(false);
            } else {
                btnScrollRight.setSelected(false);
                btnScrollLeft.setSelected(true);
            }

            mainPane = rootView.findViewById(R.id.main_pane);
            lineTop = rootView.findViewById(R.id.line);
            line4 = rootView.findViewById(R.id.line4);
            line2 = rootView.findViewById(R.id.line2);
            btnExit = rootView.findViewById(R.id.btn_rolling_exit);
            textExit = rootView.findViewById(R.id.text_rolling_exit);
        }

        hideAnim = AnimationUtils.loadAnimation(activity,
                R.anim.hide_anim);
        showAnim = AnimationUtils.loadAnimation(activity,
                R.anim.show_anim);

        // Both animations run for 150 ms, whatever duration the anim resources declare.
        hideAnim.setDuration(150);
        showAnim.setDuration(150);
    }

    private boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
    LinearLayout mainPane;
    View lineTop;
    View line4,line2;

    /**
     * The formatted percent text changes only for speeds from 0 to 100, while progressText takes
     * any value. speedClickListener parses progressText back into an int, so it must hold a plain
     * number.
     */
    private void setSpeedText(int speed) {
        if (percentText != null && speed >= 0 && speed <= 100) {
            Resources res = percentText.getResources();
            percentText.setText(String.format(res.getString(
                    R.string.scoll_speed), speed));
        }
        if (progressText != null) {
            progressText.setText(""+speed);
        }
    }

    /**
     * Shows the panel with animation, then rebuilds tabButtons. The array index is the mode value
     * passed to onModeChanged. In read mode 0 the order is left, mid, right, matched against
     * getScrollTab. Otherwise the mid tab is hidden, the order is left, right, mid, and selection
     * is matched against getScrollModel.
     */
    private void refreshTabs() {
        if (!isVisible(rootView)) {
            rootView.setVisibility(View.VISIBLE);
            rootView.startAnimation(showAnim);
        }

        // The speed shown comes from ReadSettings each time the panel opens, so steps saved
        // earlier by speedClickListener appear on reopening.
        int speed = ReadSettings.getInstance().getScrollSpeed();
        setSpeedText(speed);
        progressText.setText(""+speed);
        if (ReadSettings.getInstance().getReadMode() == 0) {
            btnScrollMid.setVisibility(View.VISIBLE);
            btnScrollLeft.setText(activity.getString(R.string.otherSetting_label_scrollByPels));
            btnScrollRight.setText(activity.getString(R.string.otherSetting_label_scrollByPage));
            btnScrollMid.setText(activity.getString(R.string.otherSetting_label_scrollByLine));
            tabButtons[0] = btnScrollLeft;
            tabButtons[1] = btnScrollMid;
            tabButtons[2] = btnScrollRight;
            int scrollTab = ReadSettings.getInstance().getScrollTab();
            for (int index = 0; index < tabButtons.length; index++) {
                tabButtons[index].setSelected(scrollTab == index);
            }
        } else {
            btnScrollMid.setVisibility(View.GONE);
            btnScrollLeft.setText(activity.getString(R.string.turn_page_sim_model));
            btnScrollRight.setText(activity.getString(R.string.lr_scrollByLine_model));
            tabButtons[0] = btnScrollLeft;
            tabButtons[1] = btnScrollRight;
            tabButtons[2] = btnScrollMid;
            int scrollTab = AppUtils.getScrollModel();
            for (int index = 0; index < tabButtons.length; index++) {
                tabButtons[index].setSelected(scrollTab == index);
            }
        }
    }


    /**
     * 面板退出按钮点击事件
     */
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View exitBtnView) {
            // The exit button and the rl_rolling_exit area share this listener. It reports onClose
            // with immediate set to true and does not trigger onPanelDismiss.
            int viewId = exitBtnView.getId();
            if (viewId == R.id.btn_rolling_exit || viewId == R.id.rl_rolling_exit) {
                // 关闭面板
                hideView();
                if (listener != null) {
                    listener.onClose(rootView, true);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(exitBtnView);
        }
    };

    /**
     * 速度调整 点击事件
     */
    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Without a listener nothing changes; the click is only tracked.
            if (listener == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // The current speed is read from the displayed progress text, not from ReadSettings.
            // Text that is not an integer makes Integer.valueOf throw NumberFormatException.
            int currSpeed = Integer.valueOf(progressText.getText().toString());

            int newSpeed;
            if (listener != null) {
                listener.onSpeedClick();
            }
            int viewId = v.getId();
            // Slow subtracts 5 with a floor of 0, so 3 becomes 0 and 50 becomes 45. Rapid adds 5
            // with a ceiling of 100, so 97 and 95 both become 100.
            if (viewId == R.id.label_slow) {
                // 慢速 (速度值-5)
                newSpeed = currSpeed > 5 ? currSpeed - 5 : 0;
                // 保存速度
                ReadSettings.getInstance().saveScrollSpeed(ReadSettings
                        .getInstance().getScrollTab(), newSpeed, false);
                if (listener != null) {
                    listener.onSpeedChanged(newSpeed);
                }
                setSpeedText(newSpeed);
            } else if (viewId == R.id.label_rapid) {
                // 快速 (速度值+5)
                newSpeed = currSpeed < (100 - 5) ? currSpeed + 5 : 100;
                // This first save passes false. The block below saves again with true when the
                // activity is alive.
                ReadSettings.getInstance().saveScrollSpeed(ReadSettings
                        .getInstance().getScrollTab(), newSpeed, false);
                if (listener != null) {
                    listener.onSpeedChanged(newSpeed);
                }
                setSpeedText(newSpeed);
            }

            // 若 Activity 存活，则保存阅读设置
            if (isActivityAlive()) {
                // Saves the speed that ReadSettings now reports against the current scroll tab,
                // passing true this time, then reports onSpeedSaved.
                ReadSettings.getInstance().saveScrollSpeed(ReadSettings
                        .getInstance().getScrollTab(), ReadSettings.getInstance().getScrollSpeed(), true);
                if (listener != null) {
                    listener.onSpeedSaved();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 3个模式按钮 点击事件
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Each slot's selection is set to whether it is the clicked view, so only the clicked
            // tab stays selected after the loop.
            for (int i = 0; i < tabButtons.length; i++) {
                TextView tabBtn = tabButtons[i];
                // Clicking the tab that is already selected only refreshes selection. Choosing a
                // new tab closes the panel through onClose, stores index i as the scroll model in
                // read mode 1, reports onModeChanged(i) and calls dismiss(true).
                if (v == tabBtn && !v.isSelected()) {
                    // 关闭面板（带动画）
                    closeWithCallback(false);
                    // 切换阅读模式
                    if (ReadSettings.getInstance().getReadMode() == 1) {
                        AppUtils.setScrollModel(i);

                        // Index 0 reports the simulation event, and index 1 reports the cover
                        // event plus a click-position time. Other indices report nothing.
                        switch (i) {
                            case 0:
                                // 仿真
                                AnalyticsHelper.reportUmengEventWithLabel(v.getContext(),
                                        "YD-CD-GP-002", "阅读-菜单-滚屏-仿真");
                                break;
                            case 1:
                                AnalyticsReporter.reportClickPositionTime(50090300L);
                                // 覆盖
                                AnalyticsHelper.reportUmengEventWithLabel(v.getContext(),
                                        "YD-CD-GP-001", "阅读-菜单-滚屏-覆盖");
                                break;

                        }

                    }
                    // Reported in every read mode, not only in mode 1.
                    listener.onModeChanged(i);
                    // The view is already hidden by closeWithCallback, so this call mainly
                    // delivers onPanelDismiss, and only while the activity is alive.
                    dismiss(true);
                }
                tabButtons[i].setSelected(v == tabButtons[i]);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 展示阅读速度面板
     *
     * @param touch 触摸点，可为 null
     */
    public void show(PointF touch) {
        showAt(touch, true);
    }

    /**
     * Acts as a toggle. The first call inflates, the theme is re-applied each time, and a hidden
     * panel is shown with its tabs and speed refreshed. A visible panel hides only when the touch
     * is null or lies above boosterPanel's top edge.
     */
    public void showAt(PointF touch, boolean backBtnEnabled) {
        if(rootView == null){
            initViews();
        }
        applyTheme();

        if (isVisible(rootView)) {
            // 触摸点为空或位于操作面板上方时隐藏
            int[] boosterPanelLocation = new int[2];
            // Index 1 of getLocationOnScreen is the top y. With the panel top at 800, a touch at y
            // 300 hides the panel and one at y 900 keeps it.
            boosterPanel.getLocationOnScreen(boosterPanelLocation);
            if (touch == null || touch.y < boosterPanelLocation[1]) {
                hideView();
            }
        } else {
            refreshTabs();
        }
    }

    public boolean isShowing(){
        return isVisible(rootView);
    }

    /**
     * 释放资源方法，防止内存泄漏
     */
    public void release() {
        // 移除布局
        if (container != null && rootView != null) {
            // With rootView null, isShowing reports false, and dismissInternal returns early once
            // activity is nulled below.
            container.removeView(rootView);
            rootView = null;
        }
        // 释放动画资源
        if (showAnim != null) {
            showAnim = null;
        }
        if (hideAnim != null) {
            hideAnim = null;
        }

        // 释放引用
        activity = null;
        listener = null;
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * 应用主题
     */
    public void applyTheme() {
        // The comparison with the cached id makes the restyling below run once per theme change
        // instead of on every show.
        boolean themeChanged = cachedThemeId != ReadSettings.getInstance().getThemeId();

        if (themeChanged) {
            cachedThemeId = ReadSettings.getInstance().getThemeId();
        }

        if (themeChanged) {
            // Night mode colours text from selector resources, while day mode uses one fixed
            // colour string for the exit caption, labels and tabs.
            final boolean isNightMode = ReadSettings.getInstance().isNightMode();

            // All the restyling inside this block depends on container being set. The exit button
            // at the end depends on rootView instead.
            if (container != null) {
                if (textExit != null) {
                    textExit.setTextColor(isNightMode ? activity.getResources().getColor(R.color.text_color_selector) : Color.parseColor("#64ffffff"));
                }

                if (boosterPanel != null) {
                    // The 10 dp horizontal padding on each side is reapplied on every theme
                    // change, in day and night alike.
                    int dp = AppUtils.dpToPxInt(10f);
                    boosterPanel.setPadding(dp, 0, dp, 0);
                }

                if (percentText != null) {
                    // Drawables are fetched by name together with the night flag, so each name
                    // must exist for both themes.
                    percentText.setBackgroundDrawable(ThemeResources.getDrawable("tv_percent_bg", isNightMode));
                }

                if (labelSlow != null) {
                    Drawable slow = ThemeResources.getDrawable("speed_slow", isNightMode);
                    labelSlow.setBackgroundDrawable(ThemeResources.getDrawable("texter_speed_slow_bg_selector", isNightMode));
                    labelSlow.setCompoundDrawablesWithIntrinsicBounds(slow, null, null, null);
                    labelSlow.setTextColor(isNightMode ? activity.getResources().getColor(R.color.text_color_selector) : Color.parseColor("#64ffffff"));
                }

                if (labelRapid != null) {
                    Drawable fast = ThemeResources.getDrawable("speed_fast", isNightMode);
                    labelRapid.setBackgroundDrawable(ThemeResources.getDrawable("texter_speed_fast_bg_selector", isNightMode));
                    labelRapid.setCompoundDrawablesWithIntrinsicBounds(fast, null, null, null);
                    labelRapid.setTextColor(isNightMode ? activity.getResources().getColor(R.color.text_color_selector) : Color.parseColor("#64ffffff"));
                }

                if (btnScrollLeft != null) {
                    Drawable bg = ThemeResources.getDrawable("bg_tab_left_selector", isNightMode);
                    btnScrollLeft.setBackgroundDrawable(bg);
                    ColorStateList colorStateList = activity.getResources().getColorStateList(R.color.dn_day_reader_scroll_model_selector);
                    if (isNightMode) {
                        btnScrollLeft.setTextColor(colorStateList);
                    } else {
                        btnScrollLeft.setTextColor(Color.parseColor("#64ffffff"));
                    }
                }

                if (btnScrollRight != null) {
                    Drawable bg = ThemeResources.getDrawable("bg_tab_right_selector", isNightMode);
                    btnScrollRight.setBackgroundDrawable(bg);
                    ColorStateList colorStateList = activity.getResources().getColorStateList(R.color.dn_day_reader_scroll_model_selector);
                    if (isNightMode) {
                        btnScrollRight.setTextColor(colorStateList);
                    } else {
                        btnScrollRight.setTextColor(Color.parseColor("#64ffffff"));
                    }
                }

                if (btnScrollMid != null) {
                    Drawable bg = ThemeResources.getDrawable("bg_tab_middle_selector", isNightMode);
                    btnScrollMid.setBackgroundDrawable(bg);
                    ColorStateList colorStateList = activity.getResources().getColorStateList(R.color.dn_day_reader_scroll_model_selector);
                    if (isNightMode) {
                        btnScrollMid.setTextColor(colorStateList);
                    } else {
                        btnScrollMid.setTextColor(Color.parseColor("#64ffffff"));
                    }
                }
                if (isNightMode) {
                    if (mainPane != null) {
                        mainPane.setBackgroundColor(mainPane.getResources().getColor(R.color.uniform_background));
                    }
                    if (lineTop != null) {
                        lineTop.setBackgroundColor(lineTop.getResources().getColor(R.color.uniform_line));
                        // line4 and line2 are coloured only inside the lineTop check, using
                        // lineTop's resources.
                        line4.setBackgroundColor(lineTop.getResources().getColor(R.color.uniform_line));
                        line2.setBackgroundColor(lineTop.getResources().getColor(R.color.uniform_line));
                    }
                } else {
                    if (mainPane != null) {
                        mainPane.setBackgroundColor(mainPane.getResources().getColor(R.color.night_main_color));
                    }
                    if (lineTop != null) {
                        lineTop.setBackgroundColor(lineTop.getResources().getColor(R.color.night_textread_line));
                        line4.setBackgroundColor(lineTop.getResources().getColor(R.color.night_textread_line));
                        line2.setBackgroundColor(lineTop.getResources().getColor(R.color.night_textread_line));
                    }
                }
            }

            if (rootView != null) {
                // btnExit is looked up in the same initViews block that requires rootView, so the
                // rootView check covers it.
                btnExit.setBackgroundDrawable(ThemeResources.getDrawable("text_scroll_close_selector", isNightMode));
            }
        }
    }

    /**
     * 公开 dismiss 方法（UI 操作）
     */
    public void dismiss(boolean immediate) {
        // Passes true as the first onPanelDismiss flag and forwards this method's argument as the
        // second, fromExit.
        dismissInternal(true, immediate); // 调用内部方法，immediate=true
    }

    /**
     * 内部隐藏面板方法
     *
     * @param immediate 透传给 onPanelDismiss 的第一个标志
     * @param fromExit  透传给 onPanelDismiss 的第二个标志
     */
    public void dismissInternal(boolean immediate, boolean fromExit) {
        // Off the main thread, or with a finishing or released activity, nothing happens, not even
        // the callback.
        if (!isActivityAlive()) {
            return;
        }

        if (rootView == null) {
            // A dismiss before any show inflates here, so the callback receives the inflated view
            // if inflation succeeds.
            initViews();
        }

        hideView();


        // 回调通知：关闭完成
        if (listener != null) {
            listener.onPanelDismiss(rootView, immediate, fromExit);
        }
    }

    /**
     * 关闭面板并回调 onClose
     */
    public void closeWithCallback(boolean immediate) {
        // Unlike dismissInternal, it neither inflates nor checks the activity, so before the first
        // show it does nothing.
        if (rootView == null) {
            return;
        }

        hideView();


        // 仅回调 onClose，不触发 onPanelDismiss
        if (listener != null) {
            listener.onClose(rootView, immediate);
        }
    }
}
