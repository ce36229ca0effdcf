/*
 * Shows a list of ActionItem entries in a popup as a horizontal row of icon-and-title buttons. The
 * constructor fills the holder's adapter with the given items and sets an item click listener.
 * That listener closes the popup and then passes the clicked item to an OnActionSelectedListener.
 * Each button holder picks a background by position, so the row has rounded ends and square joints
 * between buttons.
 */
package com.tormelin.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.frame.popup.BasePopupWindow;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.personal.adapter.RecycleViewDivider;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class UserActionPopUpWindow extends BasePopupWindow<UserActionPopUpWindow.PopupViewHolder> {

    public UserActionPopUpWindow(Context context, List<ActionItem> rawList, OnActionSelectedListener listener) {
        super(context);
        // adapter is assigned only in PopupViewHolder.bind, so the base constructor must already
        // have created and bound the holder when these lines run.
        getViewHolder().adapter.setDataArray(rawList);
        getViewHolder().adapter.setItemClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, then the item is read from the clicked view's
                // style_click_wrap_data tag. With a null listener the click only closes the popup.
                dismiss();
                ActionItem item = (ActionItem) v.getTag(R.id.style_click_wrap_data);
                if (listener != null)
                    listener.onSelected(item);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected PopupViewHolder createViewHolder() {
        return new PopupViewHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.popup_user_action, null);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.popwin_anim_style;
    }

    @Override
    protected int getLayoutWidth() {
        // The popup is as wide as its content, so its width follows the number of actions in the
        // row.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static final class PopupViewHolder implements BasePopup.ViewHolder {
        UserActionAdapter adapter;
        RecyclerView actionList;

        @Override
        public void bind(View view) {
            Context context = view.getContext();
            actionList = view.findViewById(R.id.actions);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                    // Items default to wrap-content width and match-parent height, so each action
                    // is as wide as its content and as tall as the list.
                    return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
            };
            // A 0.5dp black divider with 4dp padding is added as the list's item decoration.
            RecycleViewDivider divider = new RecycleViewDivider(context, 1, AppUtils.dpToPxInt(0.5f), Color.parseColor("#000000"));
            divider.setPadding(AppUtils.dpToPxInt(4.0f));
            actionList.addItemDecoration(divider);
            actionList.setLayoutManager(layoutManager);
            adapter = new UserActionAdapter(context);
            actionList.setAdapter(adapter);
        }
    }

    /**
     * Creates one UserActionHolder per action and passes itself in, so the holder can ask for the
     * item count and which item is last.
     */
    public static class UserActionAdapter extends AbsRecycleViewAdapter<ActionItem, UserActionHolder> {

        public UserActionAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public UserActionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View item = inflateView(R.layout.list_item_user_action);
            return new UserActionHolder(item, this);
        }
    }

    /**
     * Builds its three backgrounds once in the constructor and chooses one for each item in
     * bindData.
     */
    public static class UserActionHolder extends AbsRecycleViewHolder<ActionItem> {
        ImageView icon;
        TextView text;
        Drawable topBackground;
        Drawable bottomBackground;
        Drawable middleBackground;
        private AbsRecycleViewAdapter adapter;

        public UserActionHolder(View itemView, AbsRecycleViewAdapter adapter) {
            super(itemView);
            icon = itemView.findViewById(R.id.img);
            text = itemView.findViewById(R.id.text);
            this.adapter = adapter;
            {
                Context context = itemView.getContext();
                int r = AppUtils.dpToPxInt(5.0f);
                // GradientDrawable corner radii are x,y pairs in the order top-left, top-right,
                // bottom-right, bottom-left. With r at 5dp in pixels, out_r rounds the two left
                // corners and bot_r the two right corners. These match the first and last buttons
                // of the horizontal row.
                float[] out_r = new float[]{r, r, 0, 0, 0, 0, r, r};
                float[] bot_r = new float[]{0, 0, r, r, r, r, 0, 0};

                int bkColrNormal = Color.parseColor("#373d40");
                int bkColrPress = Color.parseColor("#4c5154");

                {
                    GradientDrawable normal = DrawableFactory.createCornerRadiiDrawable(context, bkColrNormal, 0, 0, out_r);
                    GradientDrawable press = DrawableFactory.createCornerRadiiDrawable(context, bkColrPress, 0, 0, out_r);
                    topBackground = DrawableFactory.createPressedSelector(normal, press);
                }
                {
                    GradientDrawable normal = DrawableFactory.createCornerRadiiDrawable(context, bkColrNormal, 0, 0, bot_r);
                    GradientDrawable press = DrawableFactory.createCornerRadiiDrawable(context, bkColrPress, 0, 0, bot_r);
                    bottomBackground = DrawableFactory.createPressedSelector(normal, press);
                }
                {
                    // Middle items use rectangles with radius 0, so all their corners are square.
                    GradientDrawable normal = DrawableFactory.createRoundRect(context, bkColrNormal, 0);
                    GradientDrawable press = DrawableFactory.createRoundRect(context, bkColrPress, 0);
                    middleBackground = DrawableFactory.createPressedSelector(normal, press);
                }
            }
        }

        @Override
        public void bindData(ActionItem item, int pos) {
            icon.setImageResource(item.iconRes);
            text.setText(item.titleRes);
            boolean isBottom = adapter.isLast(item);
            boolean isTop = pos == 0;
            Drawable bk = null;
            // A single item is both first and last, so that case is checked first and gets the
            // square middle background. Otherwise the first item gets the left-rounded
            // topBackground, the last gets the right-rounded bottomBackground, and the rest get
            // middleBackground. With three actions, for example, the order is top, middle, bottom.
            if (adapter.getItemCount() == 1)
                bk = middleBackground;
            else {
                if (isTop)
                    bk = topBackground;
                else if (isBottom)
                    bk = bottomBackground;
                else
                    bk = middleBackground;
            }
            ViewCompat.setBackground(itemView, bk);
        }
    }

    /**
     * Called with the chosen ActionItem after the popup has been dismissed.
     */
    public interface OnActionSelectedListener {
        void onSelected(ActionItem action);
    }
}
