/*
 * Shows one bookmark panel full-screen. onCreate inflates the layout and wires the navigation bar,
 * then loadContent reads the launching intent's extras, titles the bar from "showName" and mounts
 * a BookmarkFragment panel built from the same bundle. Lifecycle callbacks and options-menu
 * handling are forwarded to that panel, with the default menu behavior used when the panel is
 * absent, hidden or declines. An intent without extras closes the activity immediately.
 */
package com.tormelin.favorite;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.panel.BasePanel;
import com.tormelin.panel.PanelFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 书签详情
 */
public class BookMarkDetailActivity extends BaseActivity {

    private TextView titleView;
    private FrameLayout frameContainer;
    private BasePanel pluginPage;
    private NavigationBar navigationBar;

    private void initView() {
        navigationBar=findViewById(R.id.navigationBar);
        // The bar's right button opens the options menu, which onPrepareOptionsMenu fills from the
        // panel.
        navigationBar.setUpRightListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                openOptionsMenu();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        frameContainer = (FrameLayout) findViewById(R.id.frame);


    }

    private void loadContent() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            if (navigationBar != null) {
                String showName= bundle.getString("showName");
                navigationBar.setTitle(showName);
            }
            // The first load builds and attaches the panel; if it already exists, it is reloaded
            // rather than added to the container a second time.
            if (pluginPage == null) {
                pluginPage =  PanelFactory.createPanel(BookmarkFragment.class,this,bundle);
                // If the factory returns nothing, the panel has no view, or the container is
                // missing, the screen stays empty but the activity stays open.
                if (pluginPage != null && pluginPage.getView() != null) {
                    if(frameContainer!=null){
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        frameContainer.addView(pluginPage.getView(), lp);
                        pluginPage.show();
                    }
                }
            } else {
                pluginPage.reload();
                pluginPage.show();
            }
        }else{
            // Without extras there is no title and no panel input, so the activity closes.
            finish();
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadContent, which relies on the navigation bar and container
        // found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_layout);
        initData();
        initView();
        loadContent();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The panel is torn down after the activity's own destruction.
        if(pluginPage!=null){
            pluginPage.onDestroy();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity explicitly, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The visible panel handles the item first; because of the short-circuit, the default
        // handler runs only when the panel is null, hidden or returns false, and the click is
        // tracked either way.
        if (pluginPage != null && pluginPage.isVisible()) {
            result = pluginPage.onMenuItemSelected(item);
        }
        result = result || super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this,item);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(pluginPage!=null){
            pluginPage.onPause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        // Menu items come from the panel only while it is visible; the default preparation runs
        // only if the panel returns false.
        if (pluginPage != null && pluginPage.isVisible()) {
            result = pluginPage.onCreateOptionsMenu(menu);
        }
        result = result || super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pluginPage!=null){
            pluginPage.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(pluginPage!=null){
            pluginPage.onStart();
        }
    }

    private void initData()
    {

    }
}
