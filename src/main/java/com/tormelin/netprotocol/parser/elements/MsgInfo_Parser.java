/*
 * Fills a MsgInfo from a NetReader stream, reading ids as 64-bit values and the rest as strings
 * and ints in one fixed order. The class extends AbsProtocolParser and overrides only the
 * two-argument parse, which fills an existing object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.MsgInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class MsgInfo_Parser extends AbsProtocolParser<MsgInfo>{

	@Override
	public void parse(NetReader reader,MsgInfo value) {
		value.msgid=reader.readInt64();
		value.uid=reader.readInt64();
		value.nick=reader.readString();
		value.head=reader.readString();
		value.touid=reader.readInt64();
		value.msg=reader.readString();
		value.ts=reader.readString();
		value.type=reader.readInt();
		value.act=reader.readString();
		// ts2 is a 64-bit value, unlike the string ts read earlier.
		value.ts2=reader.readInt64();
		value.source=reader.readInt();
		value.isvip=reader.readInt();
		value.headFrameUrl = reader.readString();
	}

}
