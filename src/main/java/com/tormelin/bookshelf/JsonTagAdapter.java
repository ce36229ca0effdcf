/*
 * List adapter that binds JSON tag objects into inflated rows. Each holder shows a localized name
 * and loads an icon whose URL field depends on whether the adapter reports the item as selected.
 * It stores the JSON object on the row view so a click handler can read it back.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.zone.adapter.ViewHolderAdapter;

import org.json.JSONObject;

public class JsonTagAdapter extends ViewHolderAdapter<JSONObject, JsonTagAdapter.JsonTagViewHolder> {
    public JsonTagAdapter(Context context) {
        super(context);
    }

    @Override
    protected JsonTagViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new JsonTagViewHolder(inflate(R.layout.item_message_reply_tag), this);
    }

    public static class JsonTagViewHolder extends ViewHolderAdapter.ViewHolder<JSONObject> {
        TextView nameText;
        ImageView iconView;
        private ViewHolderAdapter adapter;

        public JsonTagViewHolder(View view, ViewHolderAdapter adapter) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.text);
            // A selected-state color list, so the setSelected call in bindData also switches the
            // text color.
            nameText.setTextColor(ColorStateUtils.selectedColors(Color.parseColor("#666666"), Color.parseColor("#3399ff")));
            iconView = (ImageView) view.findViewById(R.id.icon);

            this.adapter = adapter;
        }

        @Override
        protected void bindData(JSONObject data) {
            // Selection is asked of the adapter on each bind, so rebinding after a selection
            // change updates both the icon and the text color.
            boolean selected = adapter.isSelected(data);
            // The selected row uses the "HoverIconUrl" field and other rows use "IconUrl";
            // optString yields an empty string when the field is missing.
            DrawablePulloverHolder.getPuller().pullForImageView(data.optString(selected ? "HoverIconUrl":"IconUrl"), iconView);
            nameText.setText(LocaleHelper.localizeText(data.optString("Name")));
            nameText.setSelected(selected);
            // Stored under a resource id key, so it does not replace the view's plain tag.
            view.setTag(R.id.style_click_wrap_data, data);
        }
    }
}
