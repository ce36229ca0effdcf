/*
 * Lists books, each with cover, name, author and an exchange button, and forwards taps to one
 * outside listener. Every holder is given the adapter's innerListener, which reads the public
 * listener field at tap time, so setListener works whether it is called before or after holders
 * exist. A tap on the exchange button passes the book stored in the button's plain tag, while a
 * tap on the cover passes the detail URL stored under the cover's own id. Both taps are also
 * reported to the analytics helper.
 */
package com.tormelin.changxiang.vip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class VipTaskBookAdapter extends ViewHolderAdapter<ProtocolData.Response_33002_Book, VipTaskBookAdapter.VipTaskBookViewHolder> {

    public VipTaskBookAdapter(Context context) {
        super(context);
    }

    public OnBookActionListener listener;

    @Override
    protected VipTaskBookViewHolder createViewHolder(ViewGroup parent, int viewType) {
        VipTaskBookViewHolder vipBookViewHolder = new VipTaskBookViewHolder(inflate(R.layout.vip_task_book_item_layout));
        vipBookViewHolder.setActionListener(innerListener);
        return vipBookViewHolder;
    }

    /**
     * The only listener handed to holders; it forwards each event to listener and drops it while
     * listener is null.
     */
    private OnBookActionListener innerListener = new OnBookActionListener() {
        @Override
        public void onBookClicked(ProtocolData.Response_33002_Book book) {
            if (listener != null) {
                listener.onBookClicked(book);
            }
        }

        @Override
        public void onTagClicked(String url) {
            if (listener != null) {
                listener.onTagClicked(url);
            }
        }
    };

    public void setListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    public interface OnBookActionListener {

        void onBookClicked(ProtocolData.Response_33002_Book vipTaskBookItem);

        void onTagClicked(String url);
    }

    public static class VipTaskBookViewHolder extends ViewHolder<ProtocolData.Response_33002_Book> {
        RoundedImageView cover;
        TextView bookName;
        TextView author;
        TextView exchangeButton;

        public VipTaskBookViewHolder(View itemView) {
            super(itemView);
            cover = (RoundedImageView) itemView.findViewById(R.id.cover);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
            author = (TextView) itemView.findViewById(R.id.author);
            exchangeButton = (TextView) itemView.findViewById(R.id.do_exchange);

            // Both click listeners are field initializers, which Java runs after super(itemView)
            // and before the rest of this body, so they are already non-null here.
            cover.setOnClickListener(coverClickListener);
            exchangeButton.setOnClickListener(exchangeClickListener);
        }

        View.OnClickListener exchangeClickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    // The tag read here is the book that bindData stored on the button.
                    actionListener.onBookClicked((ProtocolData.Response_33002_Book) view.getTag());
                }
                // Tracking runs for every tap, whether or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        View.OnClickListener coverClickListener = new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The URL is kept under the cover's id key rather than the plain tag; when
                // detailUrl is null or not a String, the tap is only tracked.
                if(view.getTag(view.getId()) instanceof String) {
                    if (actionListener != null) {
                        actionListener.onTagClicked((String) view.getTag(view.getId()));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };

        private OnBookActionListener actionListener;

        @Override
        protected void bindData(ProtocolData.Response_33002_Book vipTaskBookItem) {
            try {
                cover.setTag(cover.getId(), vipTaskBookItem.detailUrl);
                DrawablePulloverHolder.getPuller().pullForImageView(vipTaskBookItem.coverImg, R.drawable.default_cover, cover);
                bookName.setText(vipTaskBookItem.bookName);
                author.setText(vipTaskBookItem.author);
                // Selected state follows canReceive and the label follows hadReceive, each
                // counting as true only for the value 1; the flags are independent, so canReceive
                // 0 with hadReceive 0 shows the can_send label unselected.
                exchangeButton.setSelected(vipTaskBookItem.canReceive == 1);
                exchangeButton.setText(ResourceUtil.getString(vipTaskBookItem.hadReceive == 1 ? R.string.already_send : R.string.can_send));
                exchangeButton.setTag(vipTaskBookItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setActionListener(OnBookActionListener actionListener) {
            this.actionListener = actionListener;
        }
    }

}
