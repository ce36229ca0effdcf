/*
 * Fills a ChapterExclusivelyGiftResponse with a gift count, a use flag that is true only when
 * readBool returns 1, and a display string, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChapterExclusivelyGiftResponse_Parser extends AbsProtocolParser<ProtocolData.ChapterExclusivelyGiftResponse> {
    @Override
    public void parse(NetReader reader, ProtocolData.ChapterExclusivelyGiftResponse t) {
        t.exclusivelyGiftNum = reader.readInt();
        t.useExclusivelyGift = reader.readBool() == 1;
        t.exclusivelyGiftStr = reader.readString();
    }
}
