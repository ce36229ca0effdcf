/*
 * Fills a Response_3709 from a NetReader. It reads two ints, a left and a right TicketReturn
 * through the same factory parser, an int64 ticket id, then six strings ending with paySource.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_3709;
import com.tormelin.netprotocol.ProtocolData.TicketReturn;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3709_Parser extends ResponseParser<Response_3709> {

	@Override
	public void parseResponse(NetReader nr, Response_3709 data) {
		data.seconds = nr.readInt();
		data.type = nr.readInt();

		// Left is read before right; both share one type, so swapping these lines would silently
		// swap their contents.
		data.leftTicketReturn = (TicketReturn) ProtocolParserFactory.createParser(TicketReturn.class).parse(nr);
		data.rightTicketReturn = (TicketReturn) ProtocolParserFactory.createParser(TicketReturn.class)
				.parse(nr);

		data.ticketId = nr.readInt64();
		data.ticketExpireTime = nr.readString();

		data.title = nr.readString();
		data.remark = nr.readString();
		data.subTitle = nr.readString();
		data.paySource = nr.readString();
	}
}
