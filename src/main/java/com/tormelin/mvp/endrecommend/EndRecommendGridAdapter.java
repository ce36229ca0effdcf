/*
 * Supplies grid cells for recommended books, each showing a cover, a name and a reads line. The
 * host may call setSize before cells are created so that createViewHolder gives each new cover
 * view that width and height. GridItemHolder then fills a recycled cell for each book and tags the
 * cell with a click-track position taken from the book's online-read link.
 */
package com.tormelin.mvp.endrecommend;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.tormelin.zone.ndaction.NdAction;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class EndRecommendGridAdapter extends ViewHolderAdapter<ProtocolData.Response_40026_BookInfo, EndRecommendGridAdapter.GridItemHolder> {

    /**
     * Cover width in pixels. It is zero until setSize is called, and zero means the layout's own
     * size is kept.
     */
    private int width;

    private int height;
    public EndRecommendGridAdapter(Context context ) {
        super(context);
    }

    @Override
    protected GridItemHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.grid_item_end_recommend_book);
        GridItemHolder holder = new GridItemHolder(view);
        // Sizes apply only to holders created after setSize. A zero or negative value in either
        // dimension leaves the layout's cover size unchanged.
        if(width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = holder.coverView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
        }
        return holder;
    }

    public void setSize(int width, int height){
        this.width = width;
        this.height = height;
    }

    public static class GridItemHolder extends ViewHolder<ProtocolData.Response_40026_BookInfo> {

        private View itemView;
        RoundedImageView coverView;
        TextView nameView;
        TextView readsView;

        public GridItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            coverView = (RoundedImageView) itemView.findViewById(R.id.cover);
            nameView = (TextView) itemView.findViewById(R.id.name);
            readsView = (TextView) itemView.findViewById(R.id.reads);
        }

        @Override
        protected void bindData(ProtocolData.Response_40026_BookInfo data) {
            try {
                String position = NdAction.getTrackPositionOf(data.readOnlineHref);
                // Clearing the tag when no position is found stops a recycled cell from keeping
                // the previous book's position.
                if(!TextUtils.isEmpty(position)){
                    itemView.setTag(R.id.style_click_track_position, position);
                } else {
                    itemView.setTag(R.id.style_click_track_position, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DrawablePulloverHolder.getPuller().pullForImageView(data.imgUrl,R.drawable.default_cover_recommend,coverView);
            // extMsg and bookName are parsed as HTML, so markup in them is rendered rather than
            // shown as raw text.
            readsView.setText(Html.fromHtml(data.extMsg));
            nameView.setText(Html.fromHtml(data.bookName));
        }
    }
}
