/*
 * Reads Response_3602 in one long fixed sequence that mixes lists, nested records, strings, ints
 * and flags. The reads follow the alphabetical order of the field names, and the stream must carry
 * the fields in exactly this order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3602_Parser extends ResponseParser<ProtocolData.Response_3602> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3602 response) {
		response.buyHistoryInfos = ProtocolParserFactory.createArrayParser(ProtocolData.BuyHistory.class).parse(reader);
		response.buyProcessInfos = ProtocolParserFactory.createArrayParser(ProtocolData.BuyProcess.class).parse(reader);
		// couponInfo is a single nested Coupon record, not a list. It sits between the two lists
		// and the goods strings.
		response.couponInfo = ProtocolParserFactory.createParser(ProtocolData.Coupon.class).parse(reader);
		response.goodsGift = reader.readString();
		response.goodsId = reader.readString();
		// goodsImgUrls is an Imgurl list read in the middle of the scalars, so goodsName is read
		// only after the array parser finishes.
		response.goodsImgUrls = ProtocolParserFactory.createArrayParser(ProtocolData.Imgurl.class).parse(reader);
		response.goodsName = reader.readString();
		response.goodsOriginalPrice = reader.readInt();
		response.goodsPrice = reader.readInt();
		// Each of these flags is true only when readBool gives exactly 1.
		response.isShowBuyHistory = reader.readBool() == 1;
		response.isZeroBuy = reader.readBool() == 1;
		response.labelTip = reader.readString();
		// noVipInfoShow is a nested NoVipInfo record placed between labelTip and recommendId.
		response.noVipInfoShow = ProtocolParserFactory.createParser(ProtocolData.NoVipInfo.class).parse(reader);
		response.recommendId = reader.readInt();
		response.salesVolume = reader.readString();
		response.saveMoney = reader.readInt();
		response.shareGoodsUrl = reader.readString();
		response.shareTitle = reader.readString();
		response.shopTypeImg = reader.readString();
		response.shopTypeTip = reader.readString();
	}
}
