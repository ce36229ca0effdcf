/*
 * Reads the six fields of an AdmobAdDto20018 in stream order: the same three that
 * AdmobAdDto_Parser reads come first, then two title lines with an int id read between them.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdmobAdDto20018_Parser extends AbsProtocolParser<ProtocolData.AdmobAdDto20018> {
    @Override
    public void parse(NetReader reader, ProtocolData.AdmobAdDto20018 t) {
        t.unitID = reader.readString();
        t.adType = reader.readInt();
        t.adShowType = reader.readInt();
        t.titleFirstLine = reader.readString();
        t.id = reader.readInt();
        t.titleSecondLine = reader.readString();
    }
}
