/*
 * Reads one mixed portal entry by running the single-record parser for one style after another and
 * storing each result in its matching field. There are sixteen styles, read in ascending style
 * number from 4 to 81, and this order is the wire order, so inserting, dropping or reordering a
 * style shifts every later one. The Style7 and Style9 parsers themselves contain nested forms and
 * lists, so one entry can carry deeply nested data.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

/**
 * One entry of a form's mixed item list: each style that has an item parser follows as an
 * optional record (a presence int, then the item), in style order.
 */
public class PortalItem_StyleALL_Parser extends AbsProtocolParser<ProtocolData.PortalItem_StyleALL> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_StyleALL t) {
		// Each line asks the factory for the parser of one style class and hands it the same
		// reader. The position that parser leaves behind is where the next style's read begins.
		t.item_Style4 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style4.class).parse(reader);
		t.item_Style5 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style5.class).parse(reader);
		t.item_Style7 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style7.class).parse(reader);
		t.item_Style8 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style8.class).parse(reader);
		t.item_Style9 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style9.class).parse(reader);
		t.item_Style16 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style16.class).parse(reader);
		t.item_Style59 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style59.class).parse(reader);
		t.item_Style60 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style60.class).parse(reader);
		t.item_Style61 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style61.class).parse(reader);
		t.item_Style62 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style62.class).parse(reader);
		t.item_Style63 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style63.class).parse(reader);
		t.item_Style64 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style64.class).parse(reader);
		// The sequence jumps from 64 to 66 and later from 67 to 80, so these gaps in the numbering
		// are part of the layout and must not be filled in.
		t.item_Style66 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style66.class).parse(reader);
		t.item_Style67 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style67.class).parse(reader);
		t.item_Style80 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style80.class).parse(reader);
		t.item_Style81 = ProtocolParserFactory.createParser(ProtocolData.PortalItem_Style81.class).parse(reader);
	}
}
