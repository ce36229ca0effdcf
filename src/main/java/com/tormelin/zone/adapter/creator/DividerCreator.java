/*
 * Binds a divider row whose look depends on the line type of the first style-67 child: type 1
 * gives a line drawable, and any other value gives a gap with the divider background.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;

import java.util.ArrayList;

/*
 * 间隔，可以选择线条样式。
 * 1 分割线
 * 其他 间隔条
 */
public class DividerCreator extends LayoutItemCreator<DividerCreator.DividerHolder, FormChildItem> {
    public static class DividerHolder implements ViewHolder {
        public View divider;
    }

    public DividerCreator() {
        super(R.layout.style67_item_layout);
    }

    @Override
    protected DividerHolder createHolder(Context context, View rootView) {
        DividerHolder holder = new DividerHolder();
        holder.divider = (View) rootView.findViewById(R.id.divider);
        return holder;
    }

    @Override
    protected void bindData(DividerHolder holder, FormChildItem data,
                            IDrawablePullover puller, Context context) {
        ProtocolData.PortalItem_Style67 style = null;
        // A children list that is not an ArrayList, is empty, or holds another type throws here;
        // the error is logged, and the view is left as it was bound before.
        try {
            if (data instanceof FormChildItem) {
                style = (ProtocolData.PortalItem_Style67) ((ArrayList) data.children).get(0);
            }
        } catch (Throwable e) {
            Logger.d(e);
        }
        if (style == null) return;
        // Height 1 here is a raw pixel value, while the other branch converts 7 through
        // getFrameDpInt.
        holder.divider.getLayoutParams().height = style.lineType == 1 ? 1 : AppUtils.getFrameDpInt(7);
        holder.divider.setBackgroundResource(style.lineType == 1 ? R.drawable.line_row_new_style_repeat : R.drawable.portal_out_divider_bg);
    }
}
