/*
 * Shows the eye-exercise overlay that EyestrainManager launches when its reading timer fires.
 * Tapping the eye layout just closes it with a fade. The btn_listen_goto button also turns
 * EyestrainManager's enabled flag on and finishes one matching reader activity found in
 * ActivityStack. Half a second after creation, a Handler decides whether the listen panel becomes
 * visible, based on text viewers in the stack.
 */
package com.tormelin.bookread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.View;

import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.SuperViewerActivity;
import com.tormelin.ViewType;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ActivityStack;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class EyestrainActivity extends SuperViewerActivity {

    private View panelListen;

    @Override
    public void finish() {
        super.finish();
        // Pairs with the fade-in set in onCreate: the screen below holds while this one fades out.
        overridePendingTransition(R.anim.hold,R.anim.fade_out_eye);
    }

    @Override
    public ViewType getActivityType() {
        return ViewType.eye_strain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation throws InflateException, the code requests a GC and closes the screen
        // before any view lookup runs. This also returns early, so no listeners are attached.
        try
        {
            setContentView(R.layout.layout_eye);
        }
        catch (InflateException e)
        {
            e.printStackTrace();
            System.gc();
            finish();
            return;
        }

        findViewById(R.id.eye_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_listen_goto).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Sets the manager's enabled flag before any reader screen is closed.
                EyestrainManager.setEnabled(true);

                // find returns a single match, so at most one activity of type note_share,
                // ro_chapter, epub_info or chm_viewer2 is finished. The match is the first one
                // ActivityStack returns.
                BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate(){
                    @Override
                    public boolean test(BaseActivity activity) {
                        if(activity != null){
                            ViewType viewType = activity.getActivityType();
                            return viewType == ViewType.note_share
                                    || viewType == ViewType.ro_chapter
                                    || viewType == ViewType.epub_info
                                    || viewType == ViewType.chm_viewer2;
                        }
                        return false;
                    }
                });
                if(activity != null){
                    activity.finish();
                }

                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        panelListen = findViewById(R.id.panel_listen_goto);

        // Hidden until the delayed check below decides otherwise. Its own click only reports to
        // analytics.
        panelListen.setVisibility(View.GONE);
        panelListen.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Created with the no-argument constructor inside onCreate, so it is bound to the main
        // thread's Looper. handleMessage therefore runs there, 500 ms after
        // sendEmptyMessageDelayed.
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                BaseActivity textViewerActivity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
                    @Override
                    public boolean test(BaseActivity activity) {
                        return activity != null && activity.getActivityType() == ViewType.text_view;
                    }
                });
                boolean isReadingSupport = false;
                // Two lookups decide visibility. The activity at index 1 must be a
                // TextViewerActivity, and the activity found by type text_view is cast and asked
                // isReadingSupported. If index 1 is anything else, the panel stays hidden.
                if(ActivityStack.getInstance().getActivityAt(1) instanceof TextViewerActivity){
                    isReadingSupport = ((TextViewerActivity)textViewerActivity).isReadingSupported();
                }
                if(panelListen != null){
                    panelListen.setVisibility(isReadingSupport?View.VISIBLE:View.GONE);
                }
            }
        };
        handler.sendEmptyMessageDelayed(0,500);
        // Called after setContentView, so this screen fades in while the one below holds.
        overridePendingTransition(R.anim.fade_in_eye,R.anim.hold);

        // Reports entry into this mode to analytics with a fixed event id and label.
        AnalyticsHelper.reportUmengEventWithLabel(this, "YD-YBJC-000", "阅读-进入眼保健操模式");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs the ActivityStack contents each time this screen returns to the foreground.
        ActivityStack.getInstance().printStack();
        ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
            @Override
            public boolean test(BaseActivity activity) {
                return activity != null && activity instanceof TextViewerActivity;
            }
        });
    }
}
