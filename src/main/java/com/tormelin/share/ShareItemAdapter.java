/*
 * Backs a list of ShareItem entries. Each entry is drawn as a single TextView with its icon above,
 * an optional marker below, and background and text colour taken from resource ids.
 */
package com.tormelin.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

class ShareItemAdapter extends BaseAdapter {

    List<ShareItem> items;

    private Context context;

    public ShareItemAdapter(Context context, List<ShareItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public ShareItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Reuses the recycled view when one is given. The inflated layout's root must be a
        // TextView, since it is cast directly.
        View view = v;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_share_item, null);
        }
        TextView tv = (TextView) view;
        ShareItem item = getItem(position);
        // 0 stands for no label; passing 0 to setText(int) would fail to resolve a resource.
        if (item.labelRes == 0) {
            tv.setText("");
        } else {
            tv.setText(item.labelRes);
        }

        // The drawables go left, top, right, bottom: the icon on top, and auth_last_time at the
        // bottom only when showLastTime is true.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, item.showLastTime ? R.drawable.auth_last_time : 0);
        tv.setBackgroundResource(item.backgroundRes);
        // textColorRes must name a real color resource. A backgroundRes of 0 removes the
        // background.
        tv.setTextColor(context.getResources().getColor(item.textColorRes));
        return view;
    }

}
