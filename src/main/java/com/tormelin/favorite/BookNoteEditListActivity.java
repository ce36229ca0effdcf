/*
 * Hosts a FavoriteFragment panel in edit mode for a set of book notes. onCreate inflates the
 * layout, sets the title and wires a back control that finishes the activity. Then loadContent
 * builds a bundle that carries the intent's note ids under "ids" with "editMode" true and mounts
 * the panel from it. Lifecycle callbacks are forwarded to the panel, while options-menu handling
 * stays with the activity's defaults.
 */
package com.tormelin.favorite;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.panel.BasePanel;
import com.tormelin.panel.PanelFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 书签详情
 */
public class BookNoteEditListActivity extends BaseActivity {

    /**
     * Key of the string extra copied into the panel bundle as "ids"; if the extra is absent, null
     * is stored.
     */
    public static final String EXTRA_BOOK_NOTE_IDS= "booknoteids";
    public static final String EXTRA_INDEX= "index";
    public static final String EXTRA_PERCENT= "percent";
    public static final String EXTRA_READ_LOCATION= "read_location";
    public static final String EXTRA_FILEPATH= "filepath";
    public static final String EXTRA_DEFAULT_SUMMARY= "default_summary";

    private FrameLayout frameContainer;
    private BasePanel pluginPage;

    private void initView() {

        // Title and back views are optional in the layout, and each is set up only if it is found.
        TextView titleView = (TextView) findViewById(R.id.name_label);
        if (titleView != null) {
            titleView.setText(R.string.book_note);
        }
        // The back shows its word on the drawable; tapping it finishes the activity.
        TextView backView=(TextView)findViewById(R.id.common_back);
        if(backView!=null){
            backView.setBackgroundResource(R.drawable.btn_topbar_back_selector_new);
            backView.setText(R.string.back_label);
            backView.setTextColor(Color.WHITE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    finish();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }
        // May be null, in which case loadContent builds the panel but never attaches or shows it.
        frameContainer = (FrameLayout) findViewById(R.id.frame);
    }

    private void loadContent() {

        // The first call creates the panel from the edit-mode bundle, and later calls reuse it.
        if (pluginPage == null) {
            //所有的都是编辑模式
            Bundle bundle =new Bundle();
            bundle.putString("ids",getIntent().getStringExtra(EXTRA_BOOK_NOTE_IDS));
            bundle.putBoolean("editMode",true);
            pluginPage =  PanelFactory.createPanel(FavoriteFragment.class,this,bundle);
            // A null panel, or one without a view, leaves the container empty.
            if (pluginPage != null && pluginPage.getView() != null) {
                if (frameContainer != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    frameContainer.addView(pluginPage.getView(), lp);
                    pluginPage.show();
                }
            }
        } else {
            // On reuse the same keys are rebuilt and passed through the panel's
            // onSaveInstanceState before the reload, instead of into a new panel.
            Bundle bundle=new Bundle();
            bundle.putString("ids",getIntent().getStringExtra(EXTRA_BOOK_NOTE_IDS));
            bundle.putBoolean("editMode",true);
            pluginPage.onSaveInstanceState(bundle);
            pluginPage.reload();
            pluginPage.show();
        }

    }
    @Override
    public void finish() {
        super.finish();
        if(pluginPage!=null){
            pluginPage.onAttach();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initView fills frameContainer, which loadContent needs in order to
        // attach the panel.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.label_nddata);
        initData();
        initView();
        loadContent();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pluginPage!=null){
            pluginPage.onDestroy();
        }
    }
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu selection goes only to the default handler, and the click is then tracked for
        // analytics.
        boolean result = super.onOptionsItemSelected(item);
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

        boolean result = super.onPrepareOptionsMenu(menu);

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
        // As in the other lifecycle callbacks, the activity's own step runs first and then the
        // panel's matching one.
        super.onStop();
        if(pluginPage!=null){
            pluginPage.onStop();
        }
    }

    private void initData()
    {

    }
}
