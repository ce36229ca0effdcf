/*
 * Shows credit tasks in a list, each with an icon, title, description, progress and an action
 * button. The button's label and colours come from two flags on the task. hasGetReward wins over
 * hasFinished, which wins over the default "to complete" state. One shared click listener serves
 * all rows. It finds out which task was clicked from the item stored as the button's tag.
 */
package com.tormelin.sign;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class CreditTaskAdapter extends ViewHolderAdapter<ProtocolData.JiFenTaskItem, CreditTaskAdapter.CreditTaskViewHolder> {
    /**
     * The listener is copied onto each button only when its holder is created. Call
     * setClickListener before the list builds any rows, or earlier rows keep no listener.
     */
    private View.OnClickListener clickListener;

    public CreditTaskAdapter(Context context) {
        super(context);
    }

    @Override
    protected CreditTaskViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(R.layout.list_item_credit_task);
        CreditTaskViewHolder viewHolder = new CreditTaskViewHolder(view);

        if (clickListener != null) {
            viewHolder.actionButton.setOnClickListener(clickListener);
        }

        return viewHolder;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class CreditTaskViewHolder extends ViewHolder<ProtocolData.JiFenTaskItem> {
        int colorGray;
        int colorOrange;
        int colorBlue;
        int colorWhite;
        int colorLightGray;
        ImageView icon;
        TextView titleText;
        TextView subTitleText;
        TextView actionButton;
        TextView progressText;

        public CreditTaskViewHolder(View convertView) {
            super(convertView);
            this.icon = (ImageView) convertView.findViewById(R.id.imageView);
            this.titleText = (TextView) convertView.findViewById(R.id.text);
            this.subTitleText = (TextView) convertView.findViewById(R.id.sub_title);
            this.actionButton = (TextView) convertView.findViewById(R.id.action);
            this.progressText = (TextView) convertView.findViewById(R.id.progress);

            this.colorGray = Color.parseColor("#e5e5e5");
            this.colorOrange = Color.parseColor("#ff834c");
            this.colorBlue = Color.parseColor("#3399ff");
            this.colorWhite = Color.parseColor("#ffffff");
            this.colorLightGray = Color.parseColor("#b9b9b9");
        }

        @Override
        protected void bindData(ProtocolData.JiFenTaskItem data) {
            this.titleText.setText(data.name);
            this.subTitleText.setText(ContentFormatter.format(data.description));
            DrawablePulloverHolder.getPuller().pullForImageView(data.imgUrl, icon);

            // Three label states: reward already taken gives completed, finished but not collected
            // gives collect, otherwise to-complete. For example, hasGetReward false and
            // hasFinished true picks title_collect.
            this.actionButton.setText(ResourceUtil.getString((data.hasGetReward ? R.string.title_completed : (data.hasFinished ? R.string.title_collect : R.string.title_to_complete))));
            // Visibility is set on every bind, because holders are reused and another path could
            // have changed it.
            this.progressText.setVisibility(View.VISIBLE);
            this.progressText.setText(ContentFormatter.format(data.progress));

            // The bound task is stored on the button so the shared listener can get it back from
            // the clicked view.
            this.actionButton.setTag(data);

            // The background uses the same priority as the label: gray when collected, orange when
            // ready to collect, blue otherwise. The tint is applied to a fresh drawable from
            // ResourceUtil on each bind.
            int bgColor = (data.hasGetReward ? colorGray : (data.hasFinished ? colorOrange : colorBlue));
            this.actionButton.setBackgroundDrawable(ResourceUtil.getTintedDrawable(bgColor, R.drawable.bg_rectangle_sign_solid));

            // Text is light gray only for collected tasks and white in both active states.
            int textColor = (data.hasGetReward ? colorLightGray : colorWhite);
            this.actionButton.setTextColor(textColor);
        }
    }
}
