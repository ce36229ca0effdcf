/*
 * Fills a ChargeBonus with a 64-bit id, display strings, a type, item ids, a float price, a list
 * of ChargeItemOther entries, a code and a tracking string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ChargeBonus_Parser extends AbsProtocolParser<ProtocolData.ChargeBonus> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeBonus t) {
        t.id = reader.readInt64();
        t.btnTitle = reader.readString();
        t.allGetCoins = reader.readString();
        t.atOnceGet = reader.readString();
        t.dailyGet = reader.readString();
        t.tip = reader.readString();
        t.type = reader.readInt();
        t.itemId = reader.readString();
        t.hWItemId = reader.readString();
        t.shopItem = reader.readString();
        t.price = reader.readFloat();
        // The nested list is read through the factory's cached array parser for ChargeItemOther,
        // whose entries ChargeItemOther_Parser fills; code and trackPosition follow it in the
        // stream.
        t.allItemIdList = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItemOther.class).parse(reader); // AllItemIdList
        t.code = reader.readInt();
        t.trackPosition = reader.readString();

    }
}
