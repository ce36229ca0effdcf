/*
 * Binds a list of gift entries to rows for an Android list. setGifts hands in the data, getCount
 * sizes the list from it, and getView fills either a recycled or a freshly inflated row through a
 * GiftViewHolder. Each row shows a name, a coin price and an image pulled through the supplied
 * image puller. It also has a discount badge, a remaining-count line and an animated hot marker,
 * and getView shows or hides each of these per entry.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.GifView;

import java.util.ArrayList;

public class GiftListAdapter extends BaseAdapter {
    /**
     * Stays null until setGifts is called, and getCount treats null as an empty list.
     */
    private ArrayList<ProtocolData.BookGiftInfo> items = null;
    private Context context = null;
    /**
     * May be null, in which case rows get no image loaded.
     */
    private IDrawablePullover imagePuller;

    public GiftListAdapter(Context mContext, IDrawablePullover imgPuller) {
        this.context = mContext;
        this.imagePuller = imgPuller;
    }

    //图片
    private void loadImage(ImageView imgView, String imageUrl) {
        if (imgView == null || imagePuller == null)
            return;
        // Requests a square image of 142dp on each side, converted to pixels, with the
        // present_ticket drawable as the placeholder. The request is skipped when either the view
        // or the puller is missing.
        imagePuller.pullForImageView(imageUrl, R.drawable.present_ticket,
                AppUtils.dpToPxInt(142), AppUtils.dpToPxInt(142), 0, imgView);
    }

    public void setGifts(ArrayList<ProtocolData.BookGiftInfo> items) {
        // Keeps the caller's list by reference and does not notify the list view itself. A changed
        // list therefore shows only after the adapter is told that its data changed.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Reads the entry before any view work, so items must be non-null here; this holds
        // whenever getCount has returned a positive size.
        ProtocolData.BookGiftInfo info = items.get(position);
        View view = convertView;
        GiftViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_present_type, null);
        }
        // Takes the holder from the view's tag when the tag is one; otherwise it builds a new
        // holder and looks up this row's child views.
        if (view.getTag() instanceof GiftViewHolder)
            holder = (GiftViewHolder) view.getTag();
        else {
            holder = new GiftViewHolder();
            holder.bindViews(view);
        }

        holder.nameView.setText(info.name);
        holder.priceView.setText(String.valueOf(info.coin));
        loadImage(holder.icon, info.imgSrc); // load the gift image

        // Each optional part below is set both to VISIBLE and to GONE, because a recycled row
        // keeps whatever its last entry showed. The badge appears only for a discount strictly
        // between 0 and 10: a discount of 8 shows "8", while 0 or 10 hides it.
        if ((info.discount > 0) && (info.discount < 10)) { // show discount
            holder.discountLayout.setVisibility(View.VISIBLE);
            holder.discountView.setText(String.valueOf(info.discount));
        } else {
            holder.discountLayout.setVisibility(View.GONE);
        }
        if (info.leftCount > 0) {
            holder.numLayout.setVisibility(View.VISIBLE);
            // The text is the present_ticket_num string followed directly by the count, so a count
            // of 3 appends "3" with no separator.
            holder.ticketNumView.setText(context.getResources().getString(R.string.present_ticket_num) + info.leftCount);
        } else {
            holder.numLayout.setVisibility(View.GONE);
        }

        if (info.isHot) {
            holder.hotView.setVisibility(View.VISIBLE);
            holder.hotView.setMovieResource(R.drawable.hot_gif);
        } else {
            holder.hotView.setVisibility(View.GONE);
        }

        return view;
    }

    public void reset() {

    }


    /**
     * Caches the child views of one row so that a reused holder does not repeat the id lookups.
     */
    public class GiftViewHolder {
        ImageView icon;
        TextView nameView;
        TextView priceView;
        TextView discountView;
        RelativeLayout discountLayout;
        RelativeLayout numLayout;
        TextView ticketNumView;
        GifView hotView;

        void bindViews(View rootView) {
            icon = (ImageView) rootView.findViewById(R.id.present_img);
            nameView = (TextView) rootView.findViewById(R.id.tv_present_name);
            priceView = (TextView) rootView.findViewById(R.id.present_price);
            discountView = (TextView) rootView.findViewById(R.id.present_discount);
            discountLayout = (RelativeLayout) rootView.findViewById(R.id.rt_discount);
            numLayout = (RelativeLayout) rootView.findViewById(R.id.rt_present_num);
            ticketNumView = (TextView) rootView.findViewById(R.id.present_ticket_num);
            hotView = (GifView) rootView.findViewById(R.id.ivIsHot);
        }
    }
}
