/*
 * Wraps one of the fixed menu tab views and fills it from a navigation entry. applyCorners hides
 * the tab when there is no entry. Otherwise it builds a white background with a light blue pressed
 * state, rounds the corners according to the tab's place in the row, and then calls bind. bind
 * stores the entry's action string as the plain tag, and the entry and this wrapper under two
 * keyed tags, which the activity's click listener reads back.
 */
package com.tormelin.mvp.personal2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.frame.UiUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;

public class MenuTab {
    /**
     * Tag keys under which bind stores the entry and this wrapper on the root view.
     */
    public static int tagKeyNavigation = R.id.style_click_wrap_data;
    public static int tagKeyHolder = R.id.style_view_holder;
    private ImageView iconView;
    private TextView titleView;
    private View redPointView;
    public View root;

    public MenuTab(View root) {
        this.iconView = root.findViewById(R.id.icon);
        this.titleView = root.findViewById(R.id.title);
        this.redPointView = root.findViewById(R.id.red_point);
        this.root = root;
    }

    /**
     * A null entry only hides the root; the existing background and content stay as they were.
     */
    public void applyCorners(ProtocolData.Response_1204_Navigation data, int cornerStyle) {
        if (data == null) {
            root.setVisibility(View.GONE);
            return;
        }
        int leftTopCorner = 0;
        int leftBottomCorner = 0;
        int rightTopCorner = 0;
        int rightBottomCorner = 0;

        // 1 rounds the left corners, 2 the right ones
        int normalRadius = cornerStyle == 1 || cornerStyle == 2 ? UiUtil.dpToPxSimple(6.0f) : 0;
        leftTopCorner = cornerStyle == 1 ? normalRadius : leftTopCorner;
        leftBottomCorner = cornerStyle == 1 ? normalRadius : leftBottomCorner;
        rightTopCorner = cornerStyle == 2 ? normalRadius : rightTopCorner;
        rightBottomCorner = cornerStyle == 2 ? normalRadius : rightBottomCorner;

        // Radii go in x,y pairs per corner in the order top-left, top-right, bottom-right,
        // bottom-left. With cornerStyle 1 the top-left and bottom-left pairs get the 6dp radius
        // and the other pairs are 0.
        Drawable normalDrawable = DrawableFactory.createCornerRadiiDrawable(root.getContext(), Color.WHITE, 0, 0, new float[]{
                leftTopCorner, leftTopCorner, rightTopCorner, rightTopCorner, rightBottomCorner, rightBottomCorner, leftBottomCorner, leftBottomCorner,
        });
        Drawable pressedDrawable = DrawableFactory.createCornerRadiiDrawable(root.getContext(), Color.parseColor("#eaeeff"), 0, 0, new float[]{
                leftTopCorner, leftTopCorner, rightTopCorner, rightTopCorner, rightBottomCorner, rightBottomCorner, leftBottomCorner, leftBottomCorner,
        });
        // The pressed state is paired with the light blue drawable and the wildcard with the white
        // one.
        Drawable stateListDrawable = DrawableFactory.createStateListDrawable(new int[][]{
                {android.R.attr.state_pressed}, StateSet.WILD_CARD,
        }, new Drawable[]{pressedDrawable, normalDrawable});
        root.setBackground(stateListDrawable);
        bind(data);
    }


    /**
     * bind has no null check of its own. applyCorners calls it only after the null check, and the
     * click listener calls it only with an entry it read from the tag.
     */
    public void bind(ProtocolData.Response_1204_Navigation data) {
        DrawablePulloverHolder.getPuller().pullForImageView(data.imgUrl, iconView);
        titleView.setText(data.title);
        root.setTag(data.ndAction);
        root.setTag(tagKeyNavigation, data);
        root.setTag(tagKeyHolder, this);
        redPointView.setVisibility(data.isShowRed == 1 ? View.VISIBLE : View.GONE);
    }
}
