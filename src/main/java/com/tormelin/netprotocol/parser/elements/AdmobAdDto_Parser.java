/*
 * Fills an AdmobAdDto with a unit id string followed by two ints; the 20018 variant reads these
 * same three first and then adds more fields.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdmobAdDto_Parser extends AbsProtocolParser<ProtocolData.AdmobAdDto> {
    @Override
    public void parse(NetReader reader, ProtocolData.AdmobAdDto t) {
        t.unitID = reader.readString();
        t.adType = reader.readInt();
        t.adShowType = reader.readInt();
    }
}
