/*
 * Fills a ChargeBonus_3708 from the reader: eight strings, an int type, four item strings, a float
 * price, two ints and three image-url strings, each read in the order the stream supplies them.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChargeBonus_3708_Parser extends AbsProtocolParser<ProtocolData.ChargeBonus_3708> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChargeBonus_3708 t) {
        t.title = reader.readString();
        t.imgUrl = reader.readString();
        t.atOnceGetCoins = reader.readString();
        t.atOnceGetAwartCoin = reader.readString();
        t.dailyGetCoins = reader.readString();
        t.allGetCoins = reader.readString();
        t.btnName = reader.readString();
        t.expireTime = reader.readString();
        t.type = reader.readInt();
        t.allGetCoinsRemark = reader.readString();
        t.itemId = reader.readString();
        t.hwitemId = reader.readString();
        t.shopItem = reader.readString();
        // price is the only float here; reading it with any other reader method would misalign
        // every field after it.
        t.price = reader.readFloat();
        t.id = reader.readInt();
        t.code = reader.readInt();
        t.atOnceGetCoinsImgUrl = reader.readString();
        t.atOnceGetAwartCoinImgUrl = reader.readString();
        t.dailyGetCoinsImgUrl = reader.readString();

    }
}
