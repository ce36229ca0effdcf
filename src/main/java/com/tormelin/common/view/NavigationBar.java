/*
 * Wraps an inflated NavigationView in a FrameLayout: the constructor reads styled attributes
 * (title, right text, colour and background, comma-separated tab texts and tab padding, tab text
 * size, title gravity), adds the inner view with a top padding from SmartBarUtils and a skin-aware
 * background, then pushes those values into it. Almost every public setter forwards straight to
 * navigationView, so none may be called before construction finishes. setBarOpaque stores an
 * alpha, fades the background and inner view only when asked, and switches the root activity's
 * status bar between dark and light mode when the alpha crosses 0.5. updateStatusBarStyle later
 * re-applies that mode from the stored alpha.
 */
package com.tormelin.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.tormelin.imageviewlib.R;
import com.tormelin.util.ActivityUtils;
import com.tormelin.os.ViewUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.zone.adapter.creator.widget.NavigationView;

public class NavigationBar extends FrameLayout {

    public static int globalFlag;
    public static boolean b_skin;
    public static OnClickListener defaultBackClick;

    /**
     * Title gravity values; MODE_CENTER is the default read for the titleGravity attribute, and
     * the value goes unchanged to NavigationView.setTitleGravity.
     */
    public static final int MODE_LEFT = 0;
    public static final int MODE_CENTER = 1;
    public static final int MODE_RIGHT = 2;
    public static final int MODE_NONE = -1;

    /**
     * Created in initAttributes; every delegating method dereferences it.
     */
    NavigationView navigationView;
    /**
     * -1 means no opacity has been set yet, which updateStatusBarStyle treats as dark mode.
     */
    private float barOpaqueAlpha = -1;
    /**
     * Last opacity that was compared against the threshold; -1 before the first call, so the first
     * below-threshold value always switches to light mode.
     */
    private float lastBarOpaque = -1;
    private Drawable rightBackground;
    private ColorStateList rightColor;
    private String title;
    // 透明度与该阈值比较，决定状态栏的深浅
    private static float opaqueThreshold = 0.5f;

    private String rightText;
    private String[] tabs;

    public NavigationBar(Context context) {
        this(context, null);

    }

    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * Climbs getParent() to the outermost activity so the status bar mode is set on the window
     * that owns it; returns null when the context has no activity.
     */
    private Activity findRootActivity(Context context) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
        }
        return activity;
    }

    @SuppressWarnings("deprecation")
	private void initAttributes(AttributeSet attrs, int defStyle) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationView, defStyle, 0);

        this.title = ta.getString(R.styleable.NavigationView_title);
        this.rightText = ta.getString(R.styleable.NavigationView_rightText);
        this.rightColor = ta.getColorStateList(R.styleable.NavigationView_rightColor);

        // A value such as "Hot,New" becomes two tab labels; with no attribute tabs stays null and
        // setTabs receives null.
        String tabsArray = ta.getString(R.styleable.NavigationView_tabTexts);
        if (tabsArray != null) {
            this.tabs = tabsArray.split(",");
        }

        int titleGravity = ta.getInt(R.styleable.NavigationView_titleGravity, MODE_CENTER);

        int rightBackId = R.styleable.NavigationView_rightBg;
        if (ta.hasValue(rightBackId)) {
            rightBackground = ta.getDrawable(rightBackId);
            // The callback lets the drawable invalidate this view when it changes state.
            rightBackground.setCallback(this);
        }

        int[] tabPadding = null;
        // One value applies to all four sides, exactly four values map to indices 0..3 in order,
        // and any other count uses only the first; each dp value becomes px with rounding, e.g.
        // "8" at density 2.0 gives 16.5, cast to 16. A non-integer entry makes Integer.valueOf
        // throw.
        String pad = ta.getString(R.styleable.NavigationView_tab_Padding);
        if (pad != null) {
            String[] pads = pad.split(",");
            if (pads != null && pads.length > 0) {
                tabPadding = new int[4];
                float scale_parm = getContext().getResources().getDisplayMetrics().density;
                for (int i = 0; i < 4; i++) {
                    tabPadding[i] = (int) (Integer.valueOf(pads[pads.length == 4 ? i : 0])
                            * scale_parm + 0.5f);
                }
            }

        }
        float tabTextSize = ta.getDimension(R.styleable.NavigationView_tab_TextSize, 0);

        // Every attribute is read into locals first because the TypedArray may not be touched
        // after recycle.
        ta.recycle();

        // Inflated with no parent, so the explicit MATCH_PARENT width and WRAP_CONTENT height
        // params are what the bar uses.
        navigationView = (NavigationView) LayoutInflater.from(this.getContext()).inflate(R.layout.layout_navigation_bar, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        try {
            // Any failure from SmartBarUtils is swallowed and the top padding stays 0.
            setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(this.getContext()), 0, 0);
        } catch (Throwable e) {
        }
        addView(navigationView, lp);

        // mutate() gives this bar its own drawable state, so the alpha changes in setBarOpaque do
        // not leak to other users of the same drawable.
        ViewUtils.setBackground(this, getTopbarBackground().mutate());

        setUpRightView(null, rightText, rightBackground, this.rightColor, null);
        setTabs(this.tabs);
        setTitle(this.title);

        // Padding and text size are only forwarded when the attributes were present; a tab text
        // size of 0 means none.
        if (tabPadding != null) {
            setTabPadding(tabPadding);
        }
        if (tabTextSize > 0) {
            setTabTextSize(tabTextSize);
        }
        applyTitleGravity(titleGravity);
    }

    private void applyTitleGravity(int gravity){
        navigationView.setTitleGravity(gravity);
    }

    /**
     * Resets by simulating a press of the inner view's back button.
     */
    public void resetState() {
        navigationView.performBackClick();
    }

    public float getBarOpaque() {
        return barOpaqueAlpha;
    }

    /**
     * With skinning active the skin drawable is chosen by whether translucency is applied; a
     * missing skin drawable or inactive skin falls back to the bundled topbar_bg.
     */
    public Drawable getTopbarBackground() {
        if (SkinManager.getInstance().isSkinWork()) {
            Drawable result = SkinManager.getInstance().getDrawable(SmartBarUtils.isTranslucentApply() ? "topbar_bg_addition_padding_top" : "topbar_bg");
            if (result != null) {
                return result;
            }
        }
        return this.getResources().getDrawable(R.drawable.topbar_bg);
    }

    public Drawable getRightBackground() {
        return rightBackground;
    }

    public TextView[] getTabViews() {
        return navigationView.getVisibleTabs();
    }

    public String getTitleText() {
        return navigationView.getTitle();
    }

    public boolean isViewInLeftArea(View view) {
        return navigationView.isBackButton(view);
    }

    public boolean isRightView(View view) {
        return navigationView.isRightView(view);
    }

    public boolean isTitleView(View view) {
        return navigationView.isTitleView(view);
    }

    /**
     * 请使用访方法	<br>
     * 			public void setBarOpaque(float opaque, boolean notify);
     */
    public void setBarOpaque(float opaque) {
        setBarOpaque(opaque, false);
    }

    /**
     * barOpaqueAlpha is always stored, but background alpha and the inner view change only when
     * notify is true, e.g. 0.5 gives alpha (int)(255 * 0.5) = 127. The status bar goes dark only
     * when opacity rises above 0.5 from below it (the initial -1 counts as below) and goes light
     * when it drops below 0.5 from above or on the first call. Trace: -1 then 0.2 gives light,
     * then 0.8 gives dark, then 0.9 changes nothing. A value of exactly 0.5 switches neither way
     * but is remembered.
     */
    public void setBarOpaque(final float opaque, boolean notify) {
        barOpaqueAlpha = opaque;
        if (notify) {
            if (getBackground() != null) {
                getBackground().setAlpha((int) (0xff * opaque));
            }
            navigationView.setBarOpaque(opaque, notify);
        }

        Activity activity = findRootActivity(getContext());
        if (activity == null) {
            return;
        }

        // Changes under 0.0001 are ignored and do not update lastBarOpaque.
        if (Math.abs(opaque - lastBarOpaque) > 0.0001f) {
            if (opaque > opaqueThreshold && lastBarOpaque < opaqueThreshold) {
                SmartBarUtils.setStatusBarDarkMode(activity);
            } else if (opaque < opaqueThreshold) {
                if (lastBarOpaque > opaqueThreshold || lastBarOpaque < 0) {
                    SmartBarUtils.setStatusBarLightMode(activity);
                }
            }
            lastBarOpaque = opaque;
        }

    }

    /**
     * Re-reads the skin background so the bar follows a skin change; failures are only printed.
     */
    public void applyTopbarBackground() {
        try {
            ViewUtils.setBackground(this, getTopbarBackground().mutate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the next pass of the view's message queue; an unset alpha (-1) or anything above 0.5
     * gives dark mode, below 0.5 light, and exactly 0.5 leaves the mode alone.
     */
    public void updateStatusBarStyle() {
        post(new Runnable() {

            @Override
            public void run() {
                Activity activity = findRootActivity(getContext());
                if (barOpaqueAlpha == -1) {
                    SmartBarUtils.setStatusBarDarkMode(activity);
                } else if (barOpaqueAlpha > opaqueThreshold) {
                    SmartBarUtils.setStatusBarDarkMode(activity);
                } else if (barOpaqueAlpha < opaqueThreshold) {
                    SmartBarUtils.setStatusBarLightMode(activity);
                }
            }
        });
    }

    @Override
    public void setBackgroundResource(int resid) {
        int left = this.getPaddingLeft();
        int top = this.getPaddingTop();
        int right = this.getPaddingRight();
        int bottom = this.getPaddingBottom();
        super.setBackgroundResource(resid);
        this.setPadding(left, top, right, bottom);
    }

    /**
     * Only stores the drawable that getRightBackground returns; the inner view is not updated.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        rightBackground = exampleDrawable;
    }

    public void setLeftVisible(boolean visible) {
        navigationView.setLeftVisible(visible);
    }

    public void setRightEnable(boolean enable) {
        navigationView.setRightEnable(enable);
    }

    public void setRightPointVisible(boolean visible) {
        navigationView.setRightPointVisible(visible);
    }

    public void setRightText(String rightText) {
        navigationView.setUpRightText(rightText);
    }

    public void setRightVisibility(int visibility) {
        navigationView.setRightVisibility(visibility);
    }

    public void setRightVisible(boolean visible) {
        navigationView.setRightVisible(visible);
    }

    public void setTabChangeListener(NavigationView.TabSelectListener listener) {
        navigationView.setTabChangeListener(listener);
    }

    public void setTabPadding(int... padding) {
        navigationView.setTabPadding(padding);
    }

    public void setTabSelected(int index) {
        navigationView.setTabSelected(index);
    }

    public void setTabTextSize(float textSize) {
        this.navigationView.setTabTextSize(textSize);
    }

    /**
     * Stored so the field mirrors the last tabs passed; null is forwarded as is.
     */
    public void setTabs(String[] tabs) {
        this.tabs = tabs;
        navigationView.setTabs(this.tabs, null);
    }

    public void setTitle(String title) {
        this.title = title;
        navigationView.setTitle(this.title);
    }

    public void setTitleColor(int color) {
        navigationView.setTitleColor(color);
    }

    public void setTitleColorRes(@ColorRes int colorRes) {
        navigationView.setTitleColorRes(colorRes);
    }

    public void setUpLeftBg(Drawable bg) {
        navigationView.setUpLeft(bg);
    }

    public void setUpLeftBg(int drawableResId) {
        navigationView.setUpLeft(drawableResId);
    }

    public void setUpLeftListener(View.OnClickListener listener) {
        navigationView.setUpLeftListener(listener);
    }

    public void setUpLeftView(@DrawableRes int leftDrawable, @StringRes int textResId, @ColorRes int colorResId) {
        navigationView.setUpLeftView(leftDrawable, textResId, colorResId);
    }

    public void setUpRightListener(View.OnClickListener listener) {
        navigationView.setUpRightListener(listener);
    }

    public void setUpRightPanel(View rightPanel) {
        navigationView.setUpRightPanel(rightPanel);
    }

    public void setUpRightSelectState(boolean selected) {
        navigationView.setUpRightSelectState(selected);
    }

    public void setUpRightView(Drawable leftDrawable, String text, Drawable rightDrawable, ColorStateList color, View.OnClickListener listener) {
        navigationView.setUpRightView(leftDrawable, text, rightDrawable, color, listener);
    }

    public void setUpRightView(Drawable leftDrawable, String text, Drawable rightDrawable, @ColorRes int colorResId, View.OnClickListener listener) {
        // 0 表示不指定颜色
        ColorStateList color = colorResId == 0 ? null : getContext().getResources().getColorStateList(colorResId);
        navigationView.setUpRightView(leftDrawable, text, rightDrawable, color, listener);
    }

    /**
     * Passing 0 as the colour resource means the right view gets no colour.
     */
    public void setUpRightView(Drawable leftDrawable, String text, Drawable rightDrawable, View.OnClickListener listener) {
        setUpRightView(leftDrawable, text, rightDrawable, 0, listener);
    }

    /**
     * Resource ids go to NavigationView unresolved; it does the lookups.
     */
    public void setUpRightView(int leftDrawable, int textResId, int rightDrawable, int colorResId, View.OnClickListener listener) {
        navigationView.setUpRightView(leftDrawable, textResId, rightDrawable, colorResId, listener);
    }

    /**
     * Same as the five-argument overload with colour resource 0.
     */
    public void setUpRightView(int leftDrawable, int textResId, int rightDrawable, View.OnClickListener listener) {
        setUpRightView(leftDrawable, textResId, rightDrawable, 0, listener);
    }

    public void setUpRightView2(Drawable rightDrawable, View.OnClickListener listener) {
        navigationView.setUpRightView2(rightDrawable, listener);
    }

    public void setUpRightView2(int rightDrawable, View.OnClickListener listener) {
        navigationView.setUpRightView2(rightDrawable, listener);
    }

    public void setUpRightView2(Drawable rightDrawable) {
        navigationView.setUpRightView2(rightDrawable);
    }

    public void setUpRightView2(View.OnClickListener listener) {
        navigationView.setUpRightView2(listener);
    }

    public void setUpRightView2SelectState(boolean selected) {
        navigationView.setUpRightView2SelectState(selected);
    }

    public void setUpRightViewBg(Drawable bg) {
        navigationView.setUpRightViewBg(bg);
    }

    public void setUpRightViewComponentDrawable(Drawable drawable, NavigationView.CompoundDrawableSide side) {
        navigationView.setUpRightViewComponentDrawable(drawable, side);
    }

    public void setUpRightViewLeftComponentDrawable(Drawable drawable) {
        navigationView.setUpRightViewLeftComponentDrawable(drawable);
    }

    public void setUpRightViewTextColor(int color) {
        navigationView.setUpRightViewTextColor(color);
    }

    public void setUpRightViewTextColor(ColorStateList color) {
        navigationView.setUpRightViewTextColor(color);
    }

    public void setUpRightViewTextColorRes(@ColorRes int colorRes) {
        navigationView.setUpRightViewTextColorRes(colorRes);
    }

    public void setUpTitleListener(View.OnClickListener listener) {
        navigationView.setUpTitleListener(listener);
    }
}
