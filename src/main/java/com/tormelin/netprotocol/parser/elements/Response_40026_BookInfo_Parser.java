/*
 * Reads one Response_40026_BookInfo from a NetReader as a flat run of fields: an int64 book id,
 * six strings, one int, then five more strings. parse(nr) creates an inner-class instance of the
 * ProtocolData singleton and hands it to parse(nr, item), which fills a caller-supplied item in
 * place.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_40026_BookInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class Response_40026_BookInfo_Parser implements ProtocolParser<Response_40026_BookInfo> {
	
	@Override
	public Response_40026_BookInfo parse(NetReader nr) {
		Response_40026_BookInfo item = ProtocolData.getInstance().new Response_40026_BookInfo();
		parse(nr, item);
		return item;
	}

	@Override
	public void parse(NetReader nr, Response_40026_BookInfo item) {
		item.bookId = nr.readInt64();
		item.bookName = nr.readString();
		item.authorName = nr.readString();
		item.imgUrl = nr.readString();
		item.introduce = nr.readString();
		item.readOnlineHref = nr.readString();
		item.restypecaption = nr.readString();
		item.sameAuthor = nr.readInt();
		item.extMsg = nr.readString();
		item.cName = nr.readString();
		// isFull is read as a string, not with readBool.
		item.isFull = nr.readString();
		item.firstChapterUrl = nr.readString();
		item.chapterName = nr.readString();
	}
	
}
