/*
 * Supplies sign card rows to a RecyclerView and picks one of three holder kinds for each row from
 * the item data and a per-adapter card type. getItemViewType returns the description type for
 * items with an empty Title and the configured card type otherwise. onCreateViewHolder turns that
 * number into the matching holder and layout. One adapter instance serves one list, so a caller
 * sets the card type once before data arrives.
 */
package com.tormelin.pay.sign;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SignCardAdapter<H extends AbsRecycleViewHolder<ProtocolData.Response_1030_ChargeItem>> extends AbsRecycleViewAdapter<ProtocolData.Response_1030_ChargeItem, H> {
    /**
     * Stays 0, which equals TYPE_CARD, when setCardType is never called.
     */
    int cardType;

    public SignCardAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        H res;
        switch (viewType) {
            case TYPE_CARD:
                res  = (H) new SignCardViewHolder(inflateView(R.layout.list_item_signcard), this);
                break;
            case TYPE_PLUS:
                res = (H) new SignCardPlusViewHolder(inflateView(R.layout.list_item_signcard), this);
                break;
            case TYPE_DESC:
                res  = (H) new SignCardDescViewHolder(inflateView(R.layout.list_item_signcard_desc), this);
                break;
            // Any unknown view type falls back to the standard card holder and layout.
            default:
                res = (H) new SignCardViewHolder(inflateView(R.layout.list_item_signcard), this);
                break;
        }
        return res;
    }

    public void setCardType(@CardType int cardType) {
        this.cardType = cardType;
    }

    @Override
    public int getItemViewType(int position) {
        ProtocolData.Response_1030_ChargeItem item = getItem(position);
        // Example: an item whose Title is empty renders as a description row even inside the plus
        // list; any non-empty title gets cardType.
        if (StringUtil.isEmpty(item.Title)) {
            return TYPE_DESC;
        } else {
            return cardType;
        }
    }

    public static final int TYPE_CARD = 0;
    public static final int TYPE_PLUS = 1;
    public static final int TYPE_DESC = 2;

    /**
     * TYPE_DESC is not listed, so lint flags passing it to setCardType; that type comes only from
     * getItemViewType.
     */
    @IntDef(value = {TYPE_CARD, TYPE_PLUS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CardType {

    }
}
