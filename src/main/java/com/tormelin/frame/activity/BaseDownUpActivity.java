/*
 * Abstract translucent activity that shows subclass content in a panel sliding up from the bottom,
 * closing with a downward slide when finished or when the area around the panel is tapped.
 * onCreate sets the translucent theme before the window is built, inflates the shared layout, adds
 * the view from createContentView, then calls initContent and prepares the animations. finish only
 * starts the slide-out while the panel is shown, and the activity is really finished from the
 * animation's end callback. Swipe-to-exit and the window transitions are turned off because the
 * panel animates itself.
 */
package com.tormelin.frame.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tormelin.frame.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class BaseDownUpActivity extends BaseActivity {
    /**
     * Offsets are fractions of the panel's own height: slide-in moves it from one full height
     * below (1) to its place (0), and slide-out does the reverse.
     */
    private TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
    private TranslateAnimation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
    private boolean animating = false;
    private long animDuration = 200L;
    private boolean animateEnabled = true;
    private ViewGroup mainLayout;

    private void initView() {
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
        // The content view is added before initContent runs, so initContent can use it.
        mainLayout.addView(createContentView());
    }

    private void loadAnimateEnabled() {
        animateEnabled = isUseAnimation();
    }

    private void setupAnimations() {
        // If a slide-out is already attached, it is kept rather than replaced by the slide-in.
        if (mainLayout.getAnimation() != slideOutAnimation)
            mainLayout.setAnimation(slideInAnimation);
        slideInAnimation.setDuration(animDuration);
        // With animation disabled at creation, the slide-in waits for playEnterAnimation.
        if (animateEnabled)
            slideInAnimation.start();

        slideOutAnimation.setDuration(animDuration);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The real finish happens only when the slide-out ends, through BaseActivity's
                // finish.
                BaseDownUpActivity.super.finish();
            }
        });
    }

    @Override
    public void enterAnimation() {
        // hold on both sides keeps the window still while the panel slides on its own.
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override
    public void exitAnimation() {
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    @Override
    public void finish() {
        if (slideOutAnimation != null && mainLayout.isShown()) {
            // Calls made while the slide-out runs are ignored; fillAfter keeps the panel
            // off-screen until the activity is gone.
            if (!animating) {
                slideOutAnimation.setDuration(animDuration);
                slideOutAnimation.setFillAfter(true);
                mainLayout.setAnimation(slideOutAnimation);
                mainLayout.startAnimation(slideOutAnimation);
            }
        } else {
            // When the panel is not shown there is nothing to animate, so the activity finishes at
            // once.
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the window is built translucent.
        setTheme(R.style.Theme_Translucent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_down_up_layout);

        initView();

        initContent(savedInstanceState);
        loadAnimateEnabled();

        setupAnimations();
    }

    public void playEnterAnimation() {
        // Only acts if animation was off at creation; it then turns it on, so later calls do
        // nothing.
        if (!animateEnabled) {
            if (slideInAnimation != null) {
                slideInAnimation.start();
            }
            animateEnabled = true;
        }
    }

    protected void setAnimDuration(long value) {
        this.animDuration = value;
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        // Turning off swipe exit lets touches go straight to the panel's views.
        return false;
    }

    public boolean isUseAnimation() {
        return true;
    }

    protected abstract View createContentView();

    protected abstract void initContent(Bundle savedInstanceState);
}
