/*
 * Reads one WelfareInfo from a NetReader as eight strings in fixed order. parse(nr) creates the
 * item as an inner-class instance of the ProtocolData singleton, then parse(nr, item) fills it
 * field by field. The second method alone can refill an existing object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.WelfareInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class WelfareInfo_Parser implements ProtocolParser<WelfareInfo> {

	@Override
	public WelfareInfo parse(NetReader nr) {
		WelfareInfo item = ProtocolData.getInstance().new WelfareInfo();
		parse(nr, item);
		return item;
	}

	@Override
	public void parse(NetReader nr, WelfareInfo item) {
		item.imgUrl = nr.readString();
		item.title = nr.readString();
		item.remark = nr.readString();
		item.dayRemark = nr.readString();
		item.btnName = nr.readString();
		// The top image and its dark variant are adjacent in the stream, with the plain one read
		// first.
		item.imgUrlTop = nr.readString();
		item.imgUrlDarkTop = nr.readString();
		item.detailImgUrl = nr.readString();
	}

}
