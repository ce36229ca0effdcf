/*
 * Parses a 121 response: user info, recent and hot book lists, comments with paging, VIP info,
 * then asset and button lists. Nested sections go through parsers from ProtocolParserFactory,
 * while the asset and button records are read inline here. Everything shares one reader, so the
 * read order is the wire order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData.Pagination;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.BookComment_Book;
import com.tormelin.netprotocol.ProtocolData.BtnItem;
import com.tormelin.netprotocol.ProtocolData.RecentRead;
import com.tormelin.netprotocol.ProtocolData.Response_121;
import com.tormelin.netprotocol.ProtocolData.UserAssetItem;
import com.tormelin.netprotocol.ProtocolData.UserInfo;
import com.tormelin.netprotocol.ProtocolData.VipInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

import java.util.ArrayList;

public class Response_121_Parser extends ResponseParser<Response_121> {

	@Override
	public void parseResponse(NetReader reader, Response_121 response_121) {
		response_121.uInfo = (UserInfo) ProtocolParserFactory.createParser(UserInfo.class).parse(reader);
		response_121.recentBookTitle = reader.readString();
		response_121.recentBooks = ProtocolParserFactory.createArrayParser(RecentRead.class).parse(reader);
		// The more-link title, the comment title and the more-link URL are three separate strings,
		// and the URL comes after the comment title.
		response_121.rBook_MoreTitle = reader.readString();
		response_121.myComentTitle = reader.readString();
		response_121.rBook_MoreLink = reader.readString();
		response_121.myComent = ProtocolParserFactory.createArrayParser(BookComment_Book.class).parse(reader);
		response_121.pageInfo = ProtocolParserFactory.createParser(Pagination.class).parse(reader);
		response_121.hotTile = reader.readString();
		response_121.hotBooks = ProtocolParserFactory.createArrayParser(RecentRead.class).parse(reader);
		
		response_121.vip = ProtocolParserFactory.createParser(VipInfo.class).parse(reader);

		// A count prefixes the asset records; a count of zero leaves an empty list rather than
		// null.
		response_121.assetItems = new ArrayList<UserAssetItem>();
		int assetCount = reader.readInt();
		for (int i = 0; i < assetCount; i++) {
			UserAssetItem assetItem = ProtocolData.getInstance().new UserAssetItem();
			
			// Each asset record wraps its int and two strings in recordBegin and recordEnd.
			reader.recordBegin();
			assetItem.num = reader.readInt();
			assetItem.text = reader.readString();
			assetItem.url = reader.readString();
			reader.recordEnd();
			
			// Because i always equals the current list size, add(i, ...) appends in wire order;
			// with a count of 3 the items land at 0, 1 and 2.
			response_121.assetItems.add(i,assetItem);
		}
		
		// Button records follow the same count-then-records layout, with four strings each: light
		// image, dark image, text and link.
		response_121.btnItems = new ArrayList<BtnItem>();
		int btnCount = reader.readInt();
		for (int i = 0; i < btnCount; i++) {
			BtnItem btnItem = ProtocolData.getInstance().new BtnItem();
			
			reader.recordBegin();
			btnItem.imgUrl = reader.readString();
			btnItem.blackImgUrl = reader.readString();
			btnItem.text = reader.readString();
			btnItem.url = reader.readString();
			reader.recordEnd();
			
			response_121.btnItems.add(i,btnItem);
		}
	}
}
