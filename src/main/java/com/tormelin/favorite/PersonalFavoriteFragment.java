/*
 * Shows the personal favorites page by hosting a MetaDetail view inside a FrameLayout. onInitData
 * first picks the favorite entry from MetaDetailHelper, then builds the container and creates the
 * MetaDetail from that entry and the saved state. The detail's view is added filling the whole
 * container, and getView returns the container.
 */
package com.tormelin.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;

public class PersonalFavoriteFragment extends FavoritesBase {
    private FrameLayout containerLayout;

    private MetaDetailHelper.Entry metaEntry = null;

    private MetaDetail metaDetail = null;

    private void initContainer(Bundle saveInstance) {
        containerLayout = new FrameLayout(activity);
        loadMetaDetail(saveInstance);
    }

    /**
     * If creating the detail throws, the exception is only logged and the container stays empty.
     * The waiting indicator is hidden after the try block, so it is shown and hidden whether or
     * not creation succeeds.
     */
    private void loadMetaDetail(Bundle saveInstance) {

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(0);
        }

        try {
            metaDetail = MetaDetail.createMetaDetail(activity, metaEntry, saveInstance);
            if (containerLayout != null && metaDetail != null && metaDetail.getView() != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                containerLayout.addView(metaDetail.getView(), params);
            }
        } catch (Exception e) {
            Logger.d(e);
        }

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideWaiting();
        }
    }

    @Override
    public View getView() {
        return containerLayout;
    }

    @Override
    protected void onInitData(Bundle saveInstance) {
        super.onInitData(saveInstance);
        // metaEntry must be set before initContainer, because loadMetaDetail passes it to
        // MetaDetail.createMetaDetail.
        metaEntry = MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.favorite);
        initContainer(saveInstance);
    }
}
