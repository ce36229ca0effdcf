/*
 * Bottom popup offering three shelf sort orders and a folder toggle. It reads both values from
 * ReadSettings when constructed and shows them through refreshChecks. Each click updates the local
 * copy and redraws the indicators. If a listener exists and the values now differ from the stored
 * ones, it writes both back to ReadSettings and calls onSortChanged. The popup therefore saves and
 * notifies on every click that changes something, without a separate confirm step.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.setting.ReadSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShelfSortDialog extends BottomPopup<ShelfSortDialog.SortViewHolder> implements View.OnClickListener {
    /**
     * 0 shows the folder check as selected; each tap on the folder row flips it between 0 and 1.
     */
    int folderSiteState;
    /**
     * 0 is name order, 1 library time and 2 read time, matching the three radio indicators.
     */
    int sortType;
    public String title;
    private SortViewHolder holder;
    IDrawablePullover imagePuller;
    NetDataManager loader = new NetDataManager();
    private boolean folderSiteChecked = false;
    private SortChangeListener listener;

    public interface SortChangeListener{
        void onSortChanged(int sortType, int siteState);
    }

    /**
     * The constructor reads these views right after getViewHolder(), so bind must have run on the
     * inflated layout by then.
     */
    public class SortViewHolder implements BottomPopup.BottomPopupHolder{

        View root;
        View folderSiteItem;
        View fnameItem;
        View libTimeItem;
        View readTimeItem;
        View folderSiteCheck;
        View fnameRadio;
        View libTimeRadio;
        View readTimeRadio;

        @Override
        public void bind(View v) {
            root = v;

            folderSiteItem = v.findViewById(R.id.panel_folder_site);
            fnameItem = v.findViewById(R.id.panel_sort_fname);
            libTimeItem = v.findViewById(R.id.panel_sort_lib_time);
            readTimeItem = v.findViewById(R.id.panel_sort_read_time);
            folderSiteCheck = v.findViewById(R.id.chk_folder_site);
            fnameRadio = v.findViewById(R.id.rdo_fname);
            libTimeRadio = v.findViewById(R.id.rdo_lib_time);
            readTimeRadio = v.findViewById(R.id.rdo_read_time);
        }
    }
    public ShelfSortDialog(Context context, SortChangeListener listener) {
        super(context);
        this.listener = listener;
        imagePuller = DrawablePulloverHolder.getPuller();
        holder = getViewHolder();
        holder.folderSiteItem.setOnClickListener(this);
        holder.fnameItem.setOnClickListener(this);
        holder.libTimeItem.setOnClickListener(this);
        holder.readTimeItem.setOnClickListener(this);

        // Starting from the stored values lets the later comparison in onClick detect a real
        // change.
        folderSiteState = ReadSettings.getInstance().getFolderSiteState();
        sortType = ReadSettings.getInstance().getShelfSortType();
        refreshChecks();
    }

    /**
     * Exactly one radio is selected for sort types 0 to 2; any other stored value leaves all three
     * unselected.
     */
    private void refreshChecks() {
        holder.fnameRadio.setSelected(sortType == 0);
        holder.libTimeRadio.setSelected(sortType == 1);
        holder.readTimeRadio.setSelected(sortType == 2);
        holder.folderSiteCheck.setSelected(folderSiteState == 0);
    }

    @Override
    protected SortViewHolder createViewHolder() {
        return new SortViewHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_shelf_sort, null);
    }

    @Override
    protected void onDismiss() {
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // An unknown view id changes nothing, but the indicator refresh and the settings
        // comparison below still run.
        switch (v.getId()) {
            case R.id.panel_folder_site: {
                AnalyticsReporter.reportClickPositionTime(20020204L);
                folderSiteState = folderSiteState == 0 ? 1 : 0;
                break;
            }
            case R.id.panel_sort_fname:{
                AnalyticsReporter.reportClickPositionTime(20020203L);
                sortType = 0;
                break;
            }
            case R.id.panel_sort_lib_time: {
                AnalyticsReporter.reportClickPositionTime(20020202L);
                sortType = 1;
                break;
            }
            case R.id.panel_sort_read_time:{
                AnalyticsReporter.reportClickPositionTime(20020201L);
                sortType = 2;
                break;
            }
        }

        refreshChecks();

        // With no listener the choice is shown on screen but never saved. Example: stored type 1,
        // tap read time, so type 2 differs and is saved and reported; tapping it again finds no
        // difference and does nothing.
        if (listener != null) {
            // Persist and notify only when the choice differs from the stored settings
            if (sortType != ReadSettings.getInstance().getShelfSortType()
                    || folderSiteState != ReadSettings.getInstance().getFolderSiteState()) {
                // Both values are written together, even when only one changed.
                ReadSettings.getInstance().setShelfSortType(sortType);
                ReadSettings.getInstance().setFolderSiteState(folderSiteState);

                listener.onSortChanged(sortType, folderSiteState);
            }
        }
        // Runs on every click path, whether or not anything was saved.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
