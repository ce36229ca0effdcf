/*
 * Fills a ChargeItemOther with id, code, item id, pay type, an extra string and a percentage
 * string; ChargeBonus_Parser and ChargeItem_3707_Parser read lists of these.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChargeItemOther_Parser extends AbsProtocolParser<ProtocolData.ChargeItemOther> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeItemOther t) {
        t.id = reader.readInt();
        t.code = reader.readInt();
        t.itemId = reader.readString();
        t.shopPayType = reader.readInt();
        t.extStr = reader.readString();
        t.percentage = reader.readString();


    }
}
