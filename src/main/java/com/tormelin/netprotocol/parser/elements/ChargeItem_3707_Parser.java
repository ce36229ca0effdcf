/*
 * Fills a ChargeItem_3707 in one long sequence of reads: texts, ids, a price, several flags, coin
 * sums, a nested ChargeItemOther list and coupon fields, ending with a tracking string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ChargeItem_3707_Parser extends AbsProtocolParser<ProtocolData.ChargeItem_3707> {


    @Override
    public void parse(NetReader reader, ProtocolData.ChargeItem_3707 t) {
        t.id = reader.readInt();
        t.title = reader.readString();
        t.detail = reader.readString();
        t.remark = reader.readString();
        t.tipStr = reader.readString();
        t.extStr = reader.readString();
        // shopItemId is an int, while itemId just after it is a string; each read must keep its
        // type or the fields after it are misread.
        t.shopItemId = reader.readInt();
        t.itemId = reader.readString();
        t.shopItemType = reader.readInt();//支付item类型
        t.tipColor = reader.readString();
        t.price = reader.readFloat();
        // Each boolean flag is true only when readBool returns 1.
        t.isDefault = reader.readBool() == 1;
        t.shopPayType = reader.readInt();
        t.canUseCoupon = reader.readBool() == 1;
        t.isFirstCharge = reader.readBool() == 1;/**是否为首次充值*/
        t.firstChargeMultiple = reader.readString();
        t.sumCoin = reader.readInt();
        t.priceMoney = reader.readInt();
        t.allItemIdList = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItemOther.class).parse(reader); // AllItemIdList
        t.percentage = reader.readString();
        t.code = reader.readInt();
        t.couponRemark = reader.readString();
        // couponId is the only 64-bit value in this record.
        t.couponId = reader.readInt64();
        t.couponExtIcon = reader.readString();
        t.extIcon = reader.readString();
        t.trackPosition = reader.readString();

    }
}
