/*
 * Fills a caller-supplied TicketReturn from a NetReader with four strings in fixed order; the two
 * number fields are read as strings, not ints.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.TicketReturn;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class TicketReturn_Parser extends AbsProtocolParser<TicketReturn> {

	@Override
	public void parse(NetReader nr, TicketReturn tr) {
		tr.title = nr.readString();
		tr.baseNum = nr.readString();
		tr.extTitle = nr.readString();
		tr.extNum = nr.readString();
	}

}
