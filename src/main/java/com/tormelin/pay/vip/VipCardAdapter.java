/*
 * Lists charge items as cards and picks each row's holder by view type. Items without a title
 * render as description rows, and all others use the single type chosen for the whole adapter
 * through setViewType.
 */
package com.tormelin.pay.vip;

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

/** 月卡列表*/
public class VipCardAdapter<H extends AbsRecycleViewHolder<ProtocolData.Response_10301_ChargeItem>> extends AbsRecycleViewAdapter<ProtocolData.Response_10301_ChargeItem, H> {

    /**
     * A source-only annotation that limits viewType arguments to the three constants below.
     */
    @IntDef({TYPE_NORMAL, TYPE_SVIP, TYPE_DESC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}

    /** normal card */
    public static final int TYPE_NORMAL = 0;
    /** SVIP card */
    public static final int TYPE_SVIP = 1;
    /** description row, used for items without a title */
    public static final int TYPE_DESC = 2;

    /**
     * Adapter-wide type for titled items; as an int field it is TYPE_NORMAL (0) until setViewType
     * is called.
     */
    @ViewType
    int viewType;

    public VipCardAdapter(Context context) {
        super(context);
    }


    @NonNull
    @Override
    public H onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_NORMAL and any unknown value fall to the default branch. SVIP and normal cards
        // inflate the same layout and differ only in holder styling.
        switch (viewType) {
            case TYPE_SVIP:
                return (H) new SVipCardViewHolder(inflateView(R.layout.list_item_vipcard), this);
            case TYPE_DESC:
                return (H) new VipCardDescViewHolder(inflateView(R.layout.list_item_signcard_desc), this);
            default:
                return (H) new VipCardViewHolder(inflateView(R.layout.list_item_vipcard), this);
        }
    }

    public void setViewType(@ViewType int viewType) {
        this.viewType = viewType;
    }

    @ViewType
    @Override
    public int getItemViewType(int position) {
        // An empty title overrides viewType, so a single list can mix cards and description rows.
        ProtocolData.Response_10301_ChargeItem item = getItem(position);
        if (StringUtil.isEmpty(item.title)) {
            return TYPE_DESC;
        }
        return viewType;
    }
}
