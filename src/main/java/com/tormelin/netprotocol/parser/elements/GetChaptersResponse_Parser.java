/*
 * Decodes a chapter-list response from a NetReader stream into a GetChaptersResponse. It reads
 * book-level strings, a counted list of chapter records, pagination, book flags and prices,
 * purchase options, an optional book-detail block and two ad slots. Values carry no tags and are
 * read in one fixed sequence, so the order of reads is the wire layout. Inserting, dropping or
 * swapping any read shifts every field after it. Nested types go to parsers from
 * ProtocolParserFactory, which consume their own part of the same stream.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData.Pagination;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.AdmobAdDto;
import com.tormelin.netprotocol.ProtocolData.GetChaptersResponse;
import com.tormelin.netprotocol.ProtocolData.MulityWMLInfo;
import com.tormelin.netprotocol.ProtocolData.PandaChapterInfoForBinary;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

import java.util.ArrayList;

public class GetChaptersResponse_Parser extends ResponseParser<GetChaptersResponse> {

	@Override
	public void parseResponse(NetReader reader, GetChaptersResponse response) {
		response.buymessageformat = reader.readString();
		response.caption = reader.readString();
		response.normalBaseUrl = reader.readString();
		response.vipBaseUrl = reader.readString();
		response.bookLicense = reader.readString();
		// The list is always replaced with a new one, even when the count is zero, so callers get
		// an empty list rather than null or chapters from an earlier parse.
		response.pandanotes = new ArrayList<PandaChapterInfoForBinary>();
		// A count of zero or less skips the loop and leaves the list empty.
		int size = reader.readInt();
		for (int i = 0; i < size; i++) {
			PandaChapterInfoForBinary value = ProtocolData.getInstance().new PandaChapterInfoForBinary();
			// Each chapter's fields sit between recordBegin and recordEnd, and the two calls must
			// stay paired around exactly these reads.
			reader.recordBegin();
			value.id = reader.readString();
			value.name = reader.readString();
			value.license = reader.readString();
			value.url = reader.readString();
			value.coin = reader.readString();
			value.itemid = reader.readString();
			value.coin_original = reader.readString();
			value.buymessagevalue = reader.readString();
			value.voice_url = reader.readString();
			value.voice_length = reader.readInt();
			value.volumeallindex = reader.readInt();
			value.isLock = reader.readBool();
			value.adModel = reader.readInt();
			value.lockType = reader.readInt();
			reader.recordEnd();
			// add(i, ...) appends, since i always equals the current list size.
			response.pandanotes.add(i, value);
		}
		response.pageinfo = ProtocolParserFactory.createParser(Pagination.class).parse(reader);
		response.bookismulity = reader.readString();
		response.isfull = reader.readString();
		response.isdaoban = reader.readInt();
		response.fromurl = reader.readString();
		response.coinimg = reader.readInt();
		response.daobantip = reader.readString();
		response.expireTimeSpan = reader.readInt();
		response.fullPrice = reader.readInt();
		response.fullPrice_original = reader.readInt();
		response.bookStat = reader.readInt();
		response.md5 = reader.readString();
		response.isIncrement = reader.readBool()==1;
		response.voiceBase = reader.readString();
		response.freeTips = reader.readString();
		response.pandaMulityWMLInfoList = ProtocolParserFactory.createArrayParser(MulityWMLInfo.class).parse(reader);
		response.vipPromptStr = reader.readString();
		response.vipPromptLink = reader.readString();
		response.isAdReadMode = reader.readBool()==1;
		// A positive flag means a book-detail record follows. Otherwise nothing is read for it,
		// and bookInfoDetail keeps whatever value it already had.
		if (reader.readInt() > 0) {
			response.bookInfoDetail = ProtocolData.getInstance().new BookInfoDetail();
			reader.recordBegin();
			response.bookInfoDetail.bookName = reader.readString();
			response.bookInfoDetail.bookImg = reader.readString();
			response.bookInfoDetail.bookAuthor = reader.readString();
			response.bookInfoDetail.bookGenre = reader.readString();
			reader.recordEnd();
		}
		response.tips = reader.readString();
		response.showAdEveryChapterNum = reader.readInt();
		response.footerAd = ProtocolParserFactory.createParser(AdmobAdDto.class).parse(reader);
		response.chapterEndAd = ProtocolParserFactory.createParser(AdmobAdDto.class).parse(reader);
	} 

}
