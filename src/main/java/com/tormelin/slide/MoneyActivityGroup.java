/*
 * Hosts three tabs whose tags hold Activity classes and runs the chosen one as a child activity
 * inside the container view. launch either opens the coin shop straight away, based on a stored
 * shop type, or starts this group with the first tab's class name and a start tab index. onCreate
 * resolves that class, falling back to MoneyPickActivity, before initTabs tags the tabs and
 * selects the start tab. selectTab starts a child only when the tab changes. The PayResultState
 * methods report success or cancel if any started child reports it.
 */
package com.tormelin.slide;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.util.PayInitializer;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.pay.PayResultState;
import com.tormelin.pay.money.MoneyPickActivity;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.pay.sign.SignSubscribeActivity;
import com.tormelin.pay.vip.VipSubscribeActivity;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.ralmetix.business.AppOrderFixOperations;
import com.ralmetix.business.OrderFixOperations;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class MoneyActivityGroup extends AbstractActivityGroup implements View.OnClickListener, PayResultState {
    /**
     * Index of the tab selected at start. initTabs clamps it into the range of the tabs.
     */
    private static final String SHOW_INDEX_EXTRA_KEY = "KEY_SHOW_INDEX";
    public static String NAVIGATION_BAR_KEY = "show_navigation_bar";
    /**
     * Holds the class name of the first tab's activity. launch writes it, and onCreate reads it.
     */
    private final static String NEST_ACT_CLASS_KEY = "KEY_NEST_ACT_CLASS";

    /**
     * Null until the first selectTab. indexOfTab then returns -1 for it.
     */
    private View currentTab = null;
    private TextView coinsTab;
    private TextView subTab;
    private TextView vipTab;
    public Class nestActivityClass;
    private NavigationBar navigationBar;
    private TextView[] tabViews;
    private ViewGroup containerView;

    private OrderFixOperations payManager = null;

    /**
     * A running child activity handles back first. The group itself only goes back when no child
     * is current.
     */
    private void goBack() {
        if (null != getCurrentActivity()) {
            getCurrentActivity().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares by identity and returns -1 when v is not one of the tabs, including when v is null.
     */
    private int indexOfTab(View v) {
        View[] tabs = tabViews;
        int pos = -1;
        for (int i = 0, size = tabs.length; i < size; i++) {
            if (tabs[i] == v) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * The selected flags are updated on every call, but the child activity is started only when
     * the tab changes. onLeft is true when moving to a lower index: from vip (2) to coins (0)
     * gives 2 > 0. On the first call, -1 is never greater, so onLeft is false.
     */
    private void selectTab(View v) {
        for (View t : tabViews) {
            t.setSelected((t == v));
        }
        if (currentTab == v)
            return;

        boolean onLeft = indexOfTab(currentTab) > indexOfTab(v);
        // The tag must be the Activity class set in initTabs, and a null tag is ignored by
        // startNestedActivity.
        startNestedActivity((Class) v.getTag(), onLeft);

        currentTab = v;
    }

    private void initTabs() {
        containerView = (ViewGroup) findViewById(R.id.container);

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        int colorSelect = Color.parseColor("#3399ff");

        int colorWhite = Color.parseColor("#ffffff");
        int radius = AppUtils.getFrameDpInt(13f);
        int strokeWidth = AppUtils.getFrameDpInt(1f);

        // The tab text uses the blue colour when not selected and white when selected, matching
        // the backgrounds that swap their fill and stroke colours.
        ColorStateList textColorStateList = ColorStateUtils.selectedColors(colorSelect, colorWhite);

        coinsTab = (TextView) findViewById(R.id.tab_coins);
        // nestActivityClass must already be resolved, which is why onCreate sets it before calling
        // initTabs.
        coinsTab.setTag(nestActivityClass);

        // Only indices 0, 1, 6 and 7 are set. In GradientDrawable's x/y-pair corner order, these
        // are the top-left and bottom-left corners, so the first tab has rounded left ends.
        float[] radii = new float[8];
        radii[0] = radius;
        radii[1] = radius;
        radii[6] = radius;
        radii[7] = radius;

        GradientDrawable normal = DrawableFactory.createCornerRadiiDrawable(this, colorWhite, colorSelect, strokeWidth, radii);
        // The selected background fills with the blue colour and has no stroke.
        GradientDrawable pressed = DrawableFactory.createCornerRadiiDrawable(this, colorSelect, colorWhite, 0, radii);

        Drawable stateDrawable = DrawableFactory.createSelectedSelector(normal, pressed);

        ViewCompat.setBackground(coinsTab, stateDrawable);

        subTab = (TextView) findViewById(R.id.tab_sub);
        subTab.setTag(SignSubscribeActivity.class);

        // The middle tab has radius 0, so it has square corners on both sides.
        normal = DrawableFactory.createStrokedRoundRect(this, colorWhite, colorSelect, strokeWidth, 0);
        pressed = DrawableFactory.createStrokedRoundRect(this, colorSelect, colorWhite, 0, 0);

        stateDrawable = DrawableFactory.createSelectedSelector(normal, pressed);

        ViewCompat.setBackground(subTab, stateDrawable);

        vipTab = (TextView) findViewById(R.id.tab_vip);
        vipTab.setTag(VipSubscribeActivity.class);

        // A new array sets indices 2 to 5, the top-right and bottom-right corners, so the last tab
        // has rounded right ends.
        radii = new float[8];
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = radius;
        radii[5] = radius;

        normal = DrawableFactory.createCornerRadiiDrawable(this, colorWhite, colorSelect, strokeWidth, radii);
        pressed = DrawableFactory.createCornerRadiiDrawable(this, colorSelect, colorWhite, 0, radii);

        stateDrawable = DrawableFactory.createSelectedSelector(normal, pressed);

        ViewCompat.setBackground(vipTab, stateDrawable);

        tabViews = new TextView[]{coinsTab, subTab, vipTab};
        for (int i = 0, size = tabViews.length; i < size; i++) {
            TextView textView = tabViews[i];
            textView.setTextColor(textColorStateList);
            textView.setOnClickListener(this);

            // Each tab after the first is shifted left by the stroke width, so neighbouring
            // borders overlap into one line. The cast requires the parent's layout params to
            // support margins.
            if (i > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                layoutParams.leftMargin = -strokeWidth;
            }
        }

        // Out-of-range indices are clamped. For example, with three tabs, 5 becomes 2 and -1
        // becomes 0.
        int index = getIntent().getIntExtra(SHOW_INDEX_EXTRA_KEY, 0);
        if (index < 0)
            index = 0;

        int n = tabViews.length;
        if (index >= n)
            index = n - 1;

        selectTab(tabViews[index]);
    }

    public static void startFrom(Activity activity,  Intent intent) {
        launch(activity, intent, 0);
    }

    public static void launch(Activity activity, Intent intent, int index) {
        // When the stored USER_SHOP_TYPE is 1, CoinShopActivity opens instead of this group, and
        // both the intent and the index are ignored.
        if (MmkvHelper.getDefault().getInt("USER_SHOP_TYPE",0) ==1) {
            Intent intentToShop = new Intent(activity, CoinShopActivity.class);
            activity.startActivity(intentToShop);
            return;
        }

        Intent activityIntent = new Intent(activity, MoneyActivityGroup.class);
        if (null != intent) {
            // The intent must name a component, because its class name becomes the first tab's
            // activity. All of its extras are copied onto the group's intent as well.
            activityIntent.putExtra(NEST_ACT_CLASS_KEY, intent.getComponent().getClassName());
            activityIntent.putExtras(intent);
        }
        activityIntent.putExtra(SHOW_INDEX_EXTRA_KEY, index);
        // Started for a result with request code 1000.
        activity.startActivityForResult(activityIntent, 1000);
    }

    private void startNestedActivity(Class<? extends Activity> clazz, boolean showFromLeft) {
        if (clazz == null)
            return;

        // Only these two extras are forwarded from the group's intent to the child, and each only
        // when it is positive.
        int typePayViewType = getIntent().getIntExtra("TypePayViewType", -1);
        int payId = getIntent().getIntExtra("payID", -1);

        Bundle intent = new Bundle();
        // The child is told not to show its own navigation bar, because the group provides one.
        intent.putBoolean(NAVIGATION_BAR_KEY, false);
        if (typePayViewType > 0) {
            intent.putInt("TypePayViewType", typePayViewType);
        }
        if (payId > 0) {
            intent.putInt("payID", payId);
        }
        intent.putBoolean(ANIMATE_TO_LEFT, showFromLeft);

        startChildActivity(clazz, intent, Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Repeated clicks that AppUtils.isFrameEnabled refuses for this view are dropped. For
        // those, only the tracking call runs.
        if (!AppUtils.isFrameEnabled(v.hashCode(), 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.tab_coins:
                // Each tab reports the position read from the intent plus an offset of its own.
                AnalyticsReporter.reportClickPositionTime(TrackPositionHelper.getTrackPositionFromIntent(this) + 1L);
                selectTab(coinsTab);
                break;
            case R.id.tab_sub:
                AnalyticsReporter.reportClickPositionTime(TrackPositionHelper.getTrackPositionFromIntent(this) + 4L);
                selectTab(subTab);
                break;
            case R.id.tab_vip:
                AnalyticsReporter.reportClickPositionTime(TrackPositionHelper.getTrackPositionFromIntent(this) + 7L);
                selectTab(vipTab);
                break;
            default:
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_act_layout);

        // 获取内嵌Activity Class
        try {
            // A missing extra passes null to Class.forName, which throws. The catch and the null
            // check below then fall back to MoneyPickActivity.
            nestActivityClass = Class.forName(getIntent().getStringExtra(NEST_ACT_CLASS_KEY));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (nestActivityClass == null) {
            nestActivityClass = MoneyPickActivity.class;
        }

        // Selecting the start tab here starts the first child activity.
        initTabs();
        PayInitializer.init(this, null);

        // Errors from creating or running the order fix are printed and ignored, so the screen
        // still opens. onDestroy closes the manager.
        try {
            if (payManager == null) {
                payManager = new AppOrderFixOperations(this);
            }
            payManager.fix();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payManager != null) {
            payManager.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean isHideNavigationBar() {
        return true;
    }

    @Override
    protected boolean isUseTranslucentStatus() {
        return true;
    }

    @Override
    protected ViewGroup createContainerView() {
        // Returns the container found in initTabs.
        return containerView;
    }

    /**
     * Looks up each tab's child activity by its class name. A tab whose child has not been
     * started, or that does not implement PayResultState, is skipped. Returns true as soon as any
     * child reports success.
     */
    @Override
    public boolean isPaySuccess() {
        boolean success = false;
        Activity activity;
        for (TextView tv : tabViews) {
            if (tv.getTag() instanceof Class) {
                activity = getLocalActivityManager().getActivity(((Class) tv.getTag()).getName());
                if (activity instanceof PayResultState && ((PayResultState) activity).isPaySuccess()) {
                    success = true;
                    break;
                }
            }
        }
        return success;
    }

    @Override
    public boolean isPayCancelled() {
        // Works the same way as isPaySuccess, but for cancellation: true once any started child
        // reports a cancelled payment.
        boolean cancelled = false;
        Activity activity;
        for (TextView tv : tabViews) {
            if (tv.getTag() instanceof Class) {
                activity = getLocalActivityManager().getActivity(((Class) tv.getTag()).getName());
                if (activity instanceof PayResultState && ((PayResultState) activity).isPayCancelled()) {
                    cancelled = true;
                    break;
                }
            }
        }
        return cancelled;
    }
}
