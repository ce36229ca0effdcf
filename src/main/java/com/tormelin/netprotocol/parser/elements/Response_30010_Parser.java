/*
 * Parses a 30010 response: an optional author comment, gift images, selected comments, chapter
 * support and comment counts, an optional VIP entry, foot links and optional shop goods. Optional
 * sections are preceded by an int flag and lists by an int count, and each record is wrapped in
 * recordBegin and recordEnd. Records are read inline, apart from the shop goods list, which uses a
 * factory array parser. All reads share one reader, so the order here is the wire order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_30010;
import com.tormelin.netprotocol.ProtocolData.ShopGoods;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

import java.util.ArrayList;

public class Response_30010_Parser extends ResponseParser<Response_30010> {

	@Override
	public void parseResponse(NetReader in, Response_30010 response) {
		// An int greater than zero means an author comment follows; zero or less leaves
		// authorComment unassigned and goes straight to the gift images.
		if (in.readInt() > 0) {
			// 作者推荐
			response.authorComment = ProtocolData.getInstance().new Response_30010_CommentItem();
			// 标志记录块
			in.recordBegin();

			// The id is read as a 64-bit value; this field layout is repeated for each selected
			// comment below, so the two must change together.
			response.authorComment.id = in.readInt64();
			response.authorComment.name = in.readString();
			response.authorComment.imgUrl = in.readString();
			response.authorComment.date = in.readString();
			response.authorComment.comment = in.readString();
			response.authorComment.supportNum = in.readInt();

			response.authorComment.giftMsg = in.readString();
			response.authorComment.recommendWord = in.readString();
			response.authorComment.reLinkWord = in.readString();
			response.authorComment.reLink = in.readString();
			// A second flag, nested inside the comment record, says whether a recommended book
			// follows; its record is closed before the outer one.
			if (in.readInt() > 0) {
				response.authorComment.recBook = ProtocolData.getInstance().new Response_30010_RecBook();
				in.recordBegin();

				response.authorComment.recBook.coverImg = in.readString();
				response.authorComment.recBook.bookName = in.readString();
				response.authorComment.recBook.actionUrl = in.readString();
				response.authorComment.recBook.star = in.readString();
				in.recordEnd();
			}
			in.recordEnd();
		}

		// 礼券图
		response.giftImgList = new ArrayList<ProtocolData.Response_30010_GiftImg>();
		int giftImgSize = in.readInt();
		for (int i = 0; i < giftImgSize; i++) {
			ProtocolData.Response_30010_GiftImg giftImgData = ProtocolData
					.getInstance().new Response_30010_GiftImg();
			// 标志记录块
			in.recordBegin();
			
			in.recordEnd();

			response.giftImgList.add(i, giftImgData);
		}

		// 精彩评论
		response.selectedComment = new ArrayList<ProtocolData.Response_30010_CommentItem>();
		// Count of selected comments; each uses the same layout as the author comment, including
		// the optional nested book.
		int selectedComponentCount = in.readInt();
		for (int i = 0; i < selectedComponentCount; i++) {

			ProtocolData.Response_30010_CommentItem selectedComment = ProtocolData
					.getInstance().new Response_30010_CommentItem();
			// 标志记录块
			in.recordBegin();

			selectedComment.id = in.readInt64();
			selectedComment.name = in.readString();
			selectedComment.imgUrl = in.readString();
			selectedComment.date = in.readString();
			selectedComment.comment = in.readString();
			selectedComment.supportNum = in.readInt();

			selectedComment.giftMsg = in.readString();
			selectedComment.recommendWord = in.readString();
			selectedComment.reLinkWord = in.readString();
			selectedComment.reLink = in.readString();
			if (in.readInt() > 0) {
				selectedComment.recBook = ProtocolData.getInstance().new Response_30010_RecBook();
				in.recordBegin();

				selectedComment.recBook.coverImg = in.readString();
				selectedComment.recBook.bookName = in.readString();
				selectedComment.recBook.actionUrl = in.readString();
				selectedComment.recBook.star = in.readString();
				in.recordEnd();
			}

			in.recordEnd();

			response.selectedComment.add(i, selectedComment);
		}
		response.chapterSupportNum = in.readInt();
		response.chapterCommentCount = in.readInt();
		// Flag for the optional VIP entry, which holds three strings: icon, title and URL.
		if (in.readInt() > 0) {
			response.vip = ProtocolData.getInstance().new Response_30010_Vip();
			// 标志记录块
			in.recordBegin();

			response.vip.icon = in.readString();
			response.vip.title = in.readString();
			response.vip.url = in.readString();

			in.recordEnd();
		}

		// Foot links are counted records of a title and an action URL; a count of zero yields an
		// empty list.
		response.footLinks = new ArrayList<ProtocolData.Response_30010_FootLink>();
		int footLinkCount = in.readInt();
		for (int i = 0; i < footLinkCount; i++) {
			ProtocolData.Response_30010_FootLink footLink = ProtocolData
					.getInstance().new Response_30010_FootLink();
			// 标志记录块
			in.recordBegin();

			footLink.title = in.readString();
			footLink.actionUrl = in.readString();

			in.recordEnd();

			response.footLinks.add(i, footLink);
		}
		// 周边商品
		if (in.readInt() > 0) {
			response.shopGoodsInfo = ProtocolData.getInstance().new Response_30010_ShopGoodsInfo();
			in.recordBegin();
			response.shopGoodsInfo.shopGoodsItem = ProtocolParserFactory.createArrayParser(ShopGoods.class).parse(in);
			
			response.shopGoodsInfo.isShow = in.readBool() == 1;
			response.shopGoodsInfo.recommendName = in.readString();
			response.shopGoodsInfo.recommendSubName = in.readString();
			response.shopGoodsInfo.recommendLink = in.readString();
			response.shopGoodsInfo.recommendLinkType = in.readInt();
			
			in.recordEnd();
		}
	}
}
