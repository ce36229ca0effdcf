/*
 * Rewarded-ad details that can cross component boundaries as a Parcelable. CREATOR rebuilds an
 * instance through the protected Parcel constructor. That constructor must read fields in exactly
 * the order writeToParcel writes them. getIdsString joins the unit IDs into one comma-terminated
 * string.
 */
package com.tormelin.netprotocol.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * 激励广告信息
 */
public class RewardAdBase implements Parcelable 
{
    /**
     * Android's Parcelable contract looks up this static CREATOR to unmarshal instances.
     */
    public static final Creator<RewardAdBase> CREATOR = new Creator<RewardAdBase>() {
        @Override
        public RewardAdBase createFromParcel(Parcel source) {
            return new RewardAdBase(source);
        }

        @Override
        public RewardAdBase[] newArray(int size) {
            return new RewardAdBase[size];
        }
    };

    /**
     * 广告ID数组
     */
    public ArrayList<ProtocolData.UnitIDItem> unitIDItems;

    public String adUnitID;

    /**
     * 广告图片URL
     */
    public String adImgUrl;

    /**
     * 广告标题
     */
    public String title;

    /**
     * 广告描述
     */
    public String desc;

    /**
     * 数量
     */
    public int quantity;

    /**
     * 广告观看限制描述
     */
    public String limitDesc;

    /**
     * 广告列表
     */
    public List<ProtocolData.AdvertiseUnit> advertises;

    public RewardAdBase() {
    }

    /**
     * Every item's unitID must be non-null, because each one is trimmed. IDs " a " and "b" give
     * "a,b,", keeping the trailing comma, and a null list gives "".
     */
    public String getIdsString() {
        StringBuilder sb = new StringBuilder();
        if (null != unitIDItems) {
            for (ProtocolData.UnitIDItem cc : unitIDItems) {
                sb.append(cc.unitID.trim()).append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * unitIDItems is written after limitDesc even though it is declared first. Any field added
     * here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.adUnitID);
        parcel.writeString(this.adImgUrl);
        parcel.writeString(this.title);
        parcel.writeString(this.desc);
        parcel.writeInt(this.quantity);
        parcel.writeString(this.limitDesc);
        parcel.writeList(this.unitIDItems);
        parcel.writeList(this.advertises);
    }

    protected RewardAdBase(Parcel in) {
        this.adUnitID = in.readString();
        this.adImgUrl = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.quantity = in.readInt();
        this.limitDesc = in.readString();
        // Lists are read with this class's loader, so their element types must be ones writeList
        // can write and that loader can resolve. A list written as null reads back as null.
        this.unitIDItems = in.readArrayList(getClass().getClassLoader());
        this.advertises = in.readArrayList(getClass().getClassLoader());
    }
}
