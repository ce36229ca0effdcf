/*
 * Shows a ranking of users who sent gifts: each row has an avatar, a name, a rank badge for the
 * top three and a strip of gift icons with counts. Images are loaded through the IDrawablePullover
 * given at construction; without one, avatars and gift icons are not loaded. The caller sets the
 * list through setGifts and must notify the adapter itself. The gift strip is rebuilt from scratch
 * on every bind.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.FontListAdapter;

import java.util.ArrayList;

public class GiftRankAdapter extends BaseAdapter {
    private ArrayList<ProtocolData.GiftUserItem> gifts = null;
    private Context context = null;
    private IDrawablePullover imagePuller;

    public GiftRankAdapter(Context c, IDrawablePullover imagePuller) {
        context = c;
        this.imagePuller = imagePuller;

    }

    /**
     * Adds one gift to the strip: a relative layout with the icon and its count laid over the
     * icon's bottom right corner, with a 10 px gap before the next gift.
     */
    private void addGiftView(LinearLayout gift, String pic_addres, String num) {
        RelativeLayout giftGroup = new RelativeLayout(context);
        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.setMargins(0, 0, 10, 0);
        ImageView giftImage = new ImageView(context);
        // The ids 1 and 2 only need to be unique within this small group, because the count's
        // layout rules refer to the icon by id 1.
        giftImage.setId(1);
        showGiftImage(giftImage, pic_addres);
        giftGroup.addView(giftImage, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        // Counts above 999 are capped in the text, for example 1500 shows "999+" and 999 shows
        // "999". The count comes from an int in getView, so it always parses.
        if (Integer.valueOf(num) > 999) {
            text.setText("999+");
        } else {
            text.setText(num);
        }

        text.setTextColor(context.getResources().getColor(R.color.present_text_red));
        text.setTextSize(12);
        text.setId(2);
        text.setPadding(0, 0, 4, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, 1);
        giftGroup.addView(text, lp);
        gift.addView(giftGroup, relativeLayoutParams);
    }

    /**
     * Loads a 50 dp avatar with a 9 dp offset and the default avatar as fallback; does nothing
     * without a view or an image puller.
     */
    private void loadHeadImage(ImageView view, String pic_address) {
        if (view != null && imagePuller != null) {
            int headSize = AppUtils.dpToPxInt(50);
            int headOffset = AppUtils.dpToPxInt(9);
            imagePuller.pullForImageView(pic_address, R.drawable.default_avatar, headSize, headSize, headOffset, view);
        }
    }

    private void showText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setGifts(ArrayList<ProtocolData.GiftUserItem> gifts) {
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        return gifts != null ? gifts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void reset() {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProtocolData.GiftUserItem item = gifts.get(position);
        View v = convertView;
        if (v == null) {
            v = View.inflate(context, R.layout.item_present_list, null);
        }
        GiftViewHolder holder;
        if (v.getTag() instanceof FontListAdapter.ViewHolder) {
            holder = (GiftViewHolder) v.getTag();
        } else {
            // A new holder looks up the row's four child views.
            holder = new GiftViewHolder();
            holder.bindViews(v);

        }
        // An empty headImg or name shows the default avatar or an empty name.
        if (!TextUtils.isEmpty(item.headImg)) {
            loadHeadImage(holder.headView, item.headImg);
        } else if (holder.headView != null) {
            holder.headView.setImageResource(R.drawable.default_avatar);
        }
        if (!TextUtils.isEmpty(item.name)) {
            holder.nameView.setText(item.name);
        } else {
            holder.nameView.setText("");
        }

        holder.rankView.setText(String.valueOf(item.rank));

        // Ranks below 4 keep the badge visible, and ranks 1, 2 and 3 each get their own
        // background; higher ranks hide it.
        if (item.rank < 4) {
            holder.rankView.setVisibility(View.VISIBLE);
            if (item.rank == 1) {
                holder.rankView.setBackgroundResource(R.drawable.present_top1);
            } else if (item.rank == 2) {
                holder.rankView.setBackgroundResource(R.drawable.present_top2);
            } else if (item.rank == 3) {
                holder.rankView.setBackgroundResource(R.drawable.present_top3);
            }
        } else {
            holder.rankView.setVisibility(View.GONE);
        }


        // Clearing first is needed because a recycled row still holds the previous user's gift
        // icons.
        holder.giftLayout.removeAllViews();

        // Rows without gifts return here, after the old icons are cleared.
        if (item.gifts == null || item.gifts.size() <= 0)
            return v;
        for (int i = 0; i < item.gifts.size(); i++) {
            // The count is turned into a string for addGiftView, which caps it for display.
            addGiftView(holder.giftLayout, item.gifts.get(i).img, String.valueOf(item.gifts.get(i).num));
        }

        return v;
    }

    /**
     * Shows the view and loads a 40 dp gift icon with a 9 dp offset, using the ticket drawable as
     * placeholder; does nothing without a view or an image puller.
     */
    public void showGiftImage(ImageView imageView, String url) {
        if (imageView != null && imagePuller != null) {
            imageView.setVisibility(View.VISIBLE);
            int headSize = AppUtils.dpToPxInt(40);
            int headOffset = AppUtils.dpToPxInt(9);
            imagePuller.pullForImageView(url, R.drawable.present_ticket, headSize, headSize, headOffset, imageView);
        }
    }

    /**
     * Holds the row's avatar, name, rank and gift strip views, filled by bindViews.
     */
    public class GiftViewHolder {
        ImageView headView;
        TextView nameView;
        TextView rankView;
        LinearLayout giftLayout;


        void bindViews(View root) {
            headView = (ImageView) root.findViewById(R.id.user_head);
            nameView = (TextView) root.findViewById(R.id.user_name);
            rankView = (TextView) root.findViewById(R.id.user_index);
            giftLayout = (LinearLayout) root.findViewById(R.id.gift_layout);
        }
    }

}
