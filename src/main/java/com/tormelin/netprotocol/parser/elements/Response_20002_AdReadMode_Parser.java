/*
 * Parses the ad read-mode block of a 20002 response: a counted list of ad units read inline, a
 * charge link, an ad page spacing value, foot links and five default display strings. The
 * one-argument parse creates the object through the ProtocolData singleton, since the type is an
 * inner class, then fills it through the two-argument overload.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_20002_AdReadMode;
import com.tormelin.netprotocol.ProtocolData.Response_20002_AdUnitItem;
import com.tormelin.netprotocol.ProtocolData.Response_20002_FootLink;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.util.ArrayList;

public class Response_20002_AdReadMode_Parser implements ProtocolParser<Response_20002_AdReadMode> {

	@Override
	public Response_20002_AdReadMode parse(NetReader in) {
		Response_20002_AdReadMode adReadMode = ProtocolData
				.getInstance().new Response_20002_AdReadMode();

		parse(in, adReadMode);
		return adReadMode;
	}

	@Override
	public void parse(NetReader in, Response_20002_AdReadMode adReadMode) {
		// The list is created even when the count is zero, so callers get an empty list rather
		// than null.
		adReadMode.unitIds = new ArrayList<ProtocolData.Response_20002_AdUnitItem>();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			Response_20002_AdUnitItem item = ProtocolData
					.getInstance().new Response_20002_AdUnitItem();
			
			// Each unit record is an int ad type then a string unit id, wrapped in recordBegin and
			// recordEnd.
			in.recordBegin();
			item.adType = in.readInt();
			item.unitId = in.readString();
			in.recordEnd();
			
			adReadMode.unitIds.add(i, item);
		}
		
		// chargeItem reuses the foot-link parser, so it has the same title-then-URL layout as each
		// entry of footLinks.
		adReadMode.chargeItem = ProtocolParserFactory.createParser(Response_20002_FootLink.class).parse(in);
		adReadMode.showAdPageSpace =  in.readInt();
		adReadMode.footLinks = ProtocolParserFactory.createArrayParser(Response_20002_FootLink.class).parse(in);
		adReadMode.defaultDesc = in.readString();
		adReadMode.defaultImg = in.readString();
		adReadMode.defaultImgDark = in.readString();
		adReadMode.defaultBg = in.readString();
		adReadMode.defaultBgDark = in.readString();
	}
}
