/*
 * Supplies list rows for recommended books, each with a cover, name, category, description, read
 * message and a read button. A click listener set through setClickListener is attached to the read
 * button and the cover of each row created afterwards. bindData stores the row's book on both of
 * those views, so one shared listener can tell which book was tapped. Each row also carries a
 * click-track position tag derived from the book's online-read link.
 */
package com.tormelin.mvp.endrecommend;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.tormelin.zone.ndaction.NdAction;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class EndRecommendListAdapter extends ViewHolderAdapter<ProtocolData.Response_40026_BookInfo, EndRecommendListAdapter.BookItemHolder> {

    /**
     * Shared by all rows. While it is null, new rows are created with no click handling on the
     * cover or the read button.
     */
    private View.OnClickListener listener;
    public EndRecommendListAdapter(Context context ) {
        super(context);
    }

    @Override
    protected BookItemHolder createViewHolder(ViewGroup parent, int viewType) {
        BookItemHolder holder = new BookItemHolder( inflateView(R.layout.list_item_end_recommend_book));
        // Only holders created after setClickListener get the listener. Rows that were already
        // built keep whatever they had.
        if(listener != null){
            holder.readView.setOnClickListener(listener);
            holder.coverView.setOnClickListener(listener);
        }
        return holder;
    }

    public void setClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    public static class BookItemHolder extends ViewHolder<ProtocolData.Response_40026_BookInfo> {

        private View itemView;
        TextView descView;
        RoundedImageView coverView;
        TextView readMsgView;
        TextView readView;
        TextView categoryView;
        TextView nameView;

        public BookItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            descView = (TextView) itemView.findViewById(R.id.desc);
            coverView = (RoundedImageView) itemView.findViewById(R.id.cover);
            readMsgView= (TextView) itemView.findViewById(R.id.read_msg);

            readView = (TextView) itemView.findViewById(R.id.read);
            // The read button gets a drawn outline background in #999999, a stroked rounded
            // rectangle whose sizes are converted with AppUtils.getFrameDpInt.
            ViewCompat.setBackground(readView,DrawableFactory.createStrokedRoundRect(itemView.getContext(),0, Color.parseColor("#999999"),AppUtils.getFrameDpInt(0.7f),AppUtils.getFrameDpInt(2f)));
            categoryView = (TextView) itemView.findViewById(R.id.category);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        protected void bindData(ProtocolData.Response_40026_BookInfo data) {
            // A failed track-position lookup is only logged, so the rest of the row still binds.
            // The tag is set for a non-empty position and cleared otherwise.
            try {
                String position = NdAction.getTrackPositionOf(data.readOnlineHref);
                if(!TextUtils.isEmpty(position)){
                    itemView.setTag(R.id.style_click_track_position, position);
                } else {
                    itemView.setTag(R.id.style_click_track_position, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DrawablePulloverHolder.getPuller().pullForImageView(data.imgUrl,R.drawable.default_cover_recommend,coverView);
            descView.setText(data.introduce);
            // The category line is cName, a middle dot, then isFull as concatenated text.
            categoryView.setText(data.cName+"·"+data.isFull);
            nameView.setText(data.bookName);
            // Unlike the grid cell, extMsg here goes through ContentFormatter.format rather than
            // Html.fromHtml.
            readMsgView.setText(ContentFormatter.format(data.extMsg));
            // The book is stored under style_click_wrap_data on both clickable views and is
            // overwritten on each bind. The shared listener therefore reads the current row's book
            // from whichever view was clicked.
            readView.setTag(R.id.style_click_wrap_data, data);
            coverView.setTag(R.id.style_click_wrap_data, data);
        }
    }
}
