/*
 * Recycler adapter listing reading background schemes, where each item previews its texture image
 * or solid color. A check mark appears only on the scheme whose background path matches the one
 * saved in ReadSettings for the current day or night mode. The same night-mode flag drives the
 * item's tag styling and whether a mask covers the preview.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.tormelin.R;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.common.data.AssetUrls;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.setting.DisplaySettings;
import com.tormelin.setting.ReadSettings;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class BackgroundSchemeAdapter extends AbsRecycleViewAdapter<DisplaySettings, BackgroundSchemeAdapter.BackgroundSchemeViewHolder> {
    public BackgroundSchemeAdapter(Context context) {
        super(context);
    }

    /**
     * The base bind runs first, and the check mark visibility is set afterwards. The mark shows
     * only when the saved path for the active mode equals the item's background path.
     */
    @Override
    public void onBindViewHolder(BackgroundSchemeViewHolder holder, DisplaySettings item, int hritemsOrType, int type) {
        super.onBindViewHolder(holder, item, hritemsOrType, type);
        int visibility = View.VISIBLE;
        if (ReadSettings.getInstance().isNightMode()) {
            visibility = ReadSettings.getInstance().getNightBackgroundPath().equals(item.getBackgroundPath()) ? View.VISIBLE : View.GONE;
        } else {
            visibility = ReadSettings.getInstance().getDayBackgroundPath().equals(item.getBackgroundPath()) ? View.VISIBLE : View.GONE;
        }
        holder.selectImage.setVisibility(visibility);
    }

    @NonNull
    @Override
    public BackgroundSchemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BackgroundSchemeViewHolder(inflateView(R.layout.text_scheme_item));
    }

    /**
     * Holds the preview, check mark and mask views, looked up once from the text_scheme_item
     * layout.
     */
    public static final class BackgroundSchemeViewHolder extends AbsRecycleViewHolder<DisplaySettings> {
        public ImageView backgroundImage;
        public ImageView selectImage;
        public View maskView;

        public BackgroundSchemeViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(R.id.bg);
            selectImage = itemView.findViewById(R.id.select);
            maskView = itemView.findViewById(R.id.mask);
        }

        @Override
        public void bindData(DisplaySettings item, int position) {
            // Passes 1 in day mode and 0 in night mode to restyle the tagged views under this
            // item.
            ViewTagBinder.applyTagsRecursive(itemView, !ReadSettings.getInstance().isNightMode() ? 1 : 0);

            try {
                // Display mode 1 loads a texture image; any other mode fills the preview with a
                // solid ColorDrawable built from getAlphaValue.
                if (item.getDisplayMode() == 1) {
                    String textureUri = item.getTextureUri();
                    // Texture URIs containing "http" are loaded as given, while others go through
                    // AssetUrls.withVersion first.
                    if (textureUri.contains("http")) {
                        DrawablePulloverHolder.getPuller().pullForImageView(textureUri, 0, backgroundImage);
                    } else {
                        DrawablePulloverHolder.getPuller().pullForImageView(AssetUrls.withVersion(textureUri), backgroundImage);
                    }
                } else {
                    ColorDrawable drawable = new ColorDrawable(item.getAlphaValue());
                    backgroundImage.setImageDrawable(drawable);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The mask covers the preview in day mode and is hidden at night.
            maskView.setVisibility(ReadSettings.getInstance().isNightMode() ? View.GONE : View.VISIBLE);
        }
    }
}
