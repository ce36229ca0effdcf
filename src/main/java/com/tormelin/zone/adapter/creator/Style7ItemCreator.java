/*
 * Renders a row of up to six image-and-caption items separated by dividers, from PortalItem_Style7
 * children. getView binds only when the data object differs from the one last seen or a new view
 * is inflated. It stores the row in the item field inherited from CommentCreator, and each item's
 * click binding reads that field. Style7Holder finds the item_N and divider_N views by resource
 * name. Each Style7ItemHolder starts as a stub and is inflated on its first bind.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

import java.util.ArrayList;

public class Style7ItemCreator extends CommentCreator {
    public static final String TAG = "com.tormelin.zone.adapter.creator.d0";


    @Override
    public View getView(Context context, IDrawablePullover holder, FormChildItem data, View convertView,
                        ViewGroup parent) {
        // The same data object with an existing view returns that view untouched.
        if (this.item != data || convertView == null) {
            this.item = data;

            ArrayList<ProtocolData.PortalItem_BaseStyle> list =
                    (ArrayList<ProtocolData.PortalItem_BaseStyle>) data.children;

            Style7Holder styleHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_form_style7_home, null);
                styleHolder = new Style7Holder(convertView);
                convertView.setTag(styleHolder);
            } else {
                styleHolder = (Style7Holder) convertView.getTag();
            }

            styleHolder.bindItems(list, holder);
        }

        return convertView;
    }

    private class Style7Holder {
        public final int ITEM_COUNT = 6;
        public Style7ItemHolder[] items;
        public View[] dividers;

        /**
         * With count children, items 0 to count-1 are shown and bound and the rest are GONE.
         * Divider i shows only when i < count - 1. For count 3, items 0 to 2 and dividers 0 and 1
         * show. Children past the sixth are ignored.
         */
        public void bindItems(ArrayList<ProtocolData.PortalItem_BaseStyle> items, IDrawablePullover holder) {

            int count = items.size();

            for (int i = 0; i < ITEM_COUNT; i++) {
                if (i < ITEM_COUNT - 1) {
                    dividers[i].setVisibility(i < count - 1 ? View.VISIBLE : View.GONE);
                }

                // setVisible does nothing on an item that is still a stub; a stub that was never
                // inflated draws nothing anyway.
                this.items[i].setVisible(i < count ? View.VISIBLE : View.GONE);

                if (i < count) {
                    ProtocolData.PortalItem_Style7 item = (ProtocolData.PortalItem_Style7) items.get(i);
                    this.items[i].bind(item, holder);
                }
            }
        }

        public Style7Holder(View convertView) {
            items = new Style7ItemHolder[ITEM_COUNT];
            dividers = new View[ITEM_COUNT - 1];

            Context context = convertView.getContext();
            for (int i = 0; i < ITEM_COUNT; i++) {
                this.items[i] = new Style7ItemHolder();
                // Ids are looked up by name, from item_0 to item_5 and from divider_0 to
                // divider_4, so five dividers sit between the six items.
                int id = context.getResources().getIdentifier("item_" + i, "id", context.getPackageName());
                this.items[i].setItemView(convertView.findViewById(id));
                if (i < ITEM_COUNT - 1) {
                    id = context.getResources().getIdentifier("divider_" + i, "id", context.getPackageName());
                    this.dividers[i] = convertView.findViewById(id);
                }
            }
        }
    }

    private class Style7ItemHolder {
        public View itemView;
        public ImageView image;
        public TextView caption;

        public void bind(ProtocolData.PortalItem_Style7 item, IDrawablePullover holder) {
            // The item view starts as a stub and is inflated on first bind.
            if (itemView instanceof ViewStub) {
                // Inflating replaces the stub in the layout. itemView is switched to the inflated
                // view so later binds and setVisible act on it.
                itemView = ((ViewStub) itemView).inflate();
                image = (ImageView) itemView.findViewById(R.id.image);
                caption = (TextView) itemView.findViewById(R.id.text);
            }

            holder.pullForImageView(item.img, image);
            caption.setText(item.caption);

            // The outer item is the row stored by getView, passed as parent data for the click.
            StyleClickBinder.bindItemClick(itemView, Style7ItemCreator.this.item, item);
        }

        public void setItemView(View itemView) {
            this.itemView = itemView;
        }

        public void setVisible(int visible) {
            if (itemView instanceof ViewStub) {
                return;
            }

            itemView.setVisibility(visible);
        }
    }
}
