/*
 * Fills a task's book record with fifteen fields in wire order: seven strings, two 64-bit ids,
 * then ints for site, cID and author id with name strings between them, and a shelf flag last.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class TaskBookInfo_Parser extends AbsProtocolParser<ProtocolData.TaskBookInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.TaskBookInfo t) {
		t.bookName = reader.readString();
		t.imgLocalSrc = reader.readString();
		t.introduce = reader.readString();
		t.sumCount = reader.readString();
		t.fullStat = reader.readString();
		t.pushToShelf = reader.readString();
		t.readUrl = reader.readString();
		// chapterId comes before bookId on the wire, and both are read with readInt64.
		t.chapterId = reader.readInt64();
		t.bookId = reader.readInt64();
		t.siteId = reader.readInt();
		t.cID = reader.readInt();
		t.cName = reader.readString();
		t.authorId = reader.readInt();
		t.authorName = reader.readString();
		t.isInBookShelf = reader.readBool() == 1;
	}
}
