/*
 * Fills a ProtocolData.PortalItem_Style5 with four strings, a nested array of
 * PortalItem_Style5_Img entries, then an int maxRows and seven more strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style5_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style5> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style5 t) {
		t.iD = reader.readString();
		t.title = reader.readString();
		t.subTitle = reader.readString();
		t.introduce = reader.readString();
		// The IntroceImg array is read in place, so maxRows and the rest start where that array
		// ends.
		t.IntroceImg = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style5_Img.class).parse(reader);
		t.maxRows = reader.readInt();
		t.href = reader.readString();
		t.ReadUrl = reader.readString();
		t.ShareLink = reader.readString();
		// The voice fields are three strings; voiceLong is kept as text rather than a number.
		t.voiceAddress = reader.readString();
		t.voiceTitle = reader.readString();
		t.voiceLong = reader.readString();
		t.innerHtml = reader.readString();
	}
}
