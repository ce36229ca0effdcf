/*
 * Fills a Response_3525 from a NetReader with two count-prefixed lists read by hand, books and ad
 * entries, and then an optional single sign record. Each element is built as an inner-class
 * instance of the ProtocolData singleton and filled between recordBegin and recordEnd.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.AdInfo;
import com.tormelin.netprotocol.ProtocolData.Book;
import com.tormelin.netprotocol.ProtocolData.Response_3525;
import com.tormelin.netprotocol.ProtocolData.SignItem;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

import java.util.ArrayList;

public class Response_3525_Parser extends ResponseParser<Response_3525> {
	@Override
	public void parseResponse(NetReader nr, Response_3525 gd) {
		// books
		gd.books = new ArrayList<Book>();
		int bookCount = nr.readInt();
		for (int i = 0; i < bookCount; i++) {
			Book book = ProtocolData.getInstance().new Book();
			
			nr.recordBegin();
			
			book.cover = nr.readString();
			book.bookName = nr.readString();
			book.introduction = nr.readString();
			book.link = nr.readString();
			// bookId is read as a string here, unlike the int64 ids read elsewhere in this
			// package.
			book.bookId = nr.readString();
			
			nr.recordEnd();
			
			// i matches the list size at each step, so add(i, ...) appends in stream order.
			gd.books.add(i, book);
		}
		// adInfos
		gd.adInfos = new ArrayList<AdInfo>();
		int adInfoCount = nr.readInt();
		for (int i = 0; i < adInfoCount; i++) {
			AdInfo adInfo = ProtocolData.getInstance().new AdInfo();
			
			nr.recordBegin();
			
			adInfo.imgUrl = nr.readString();
			adInfo.linkUrl = nr.readString();
			
			nr.recordEnd();
			
			gd.adInfos.add(i, adInfo);
		}
		// signInfo
		int signInfoNum = nr.readInt();
		// A positive count reads one SignItem; a count of 0 or less reads nothing and gd.signInfo
		// keeps its prior value.
		if (signInfoNum > 0) {
			SignItem signItem = ProtocolData.getInstance().new SignItem();
			gd.signInfo = signItem;
			
			nr.recordBegin();
			
			signItem.isSigned = nr.readBool() == 1 ? true : false;
			signItem.isTaskFinish = nr.readBool() == 1 ? true : false;
			signItem.num = nr.readInt();
			
			nr.recordEnd();
		}
	}
}
