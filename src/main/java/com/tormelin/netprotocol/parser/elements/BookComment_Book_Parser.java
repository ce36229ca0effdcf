/*
 * Builds a BookComment_Book from seven strings, a list of comments and a link string;
 * parse(reader) creates the instance and fills it through parse(reader, book).
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class BookComment_Book_Parser implements ProtocolParser<ProtocolData.BookComment_Book>{

	@Override
	public ProtocolData.BookComment_Book parse(NetReader reader) {
		// The inner class needs an enclosing ProtocolData instance, which is taken from
		// ProtocolData.getInstance().
		ProtocolData.BookComment_Book book = ProtocolData.getInstance().new BookComment_Book();
		parse(reader,book);
		return book;
	}

	@Override
	public void parse(NetReader reader, ProtocolData.BookComment_Book book) {
		book.coverUrl = reader.readString();
		book.bookName = reader.readString();
		book.rightTitle = reader.readString();
		book.desc = reader.readString();
		book.authorName = reader.readString();
		book.cateName = reader.readString();
		book.score = reader.readString();
		// The comment list sits between the score and href, so the href read depends on the array
		// parser consuming exactly the list.
		book.comments = ProtocolParserFactory.createArrayParser(ProtocolData.Comment_Item.class).parse(reader);
		book.href = reader.readString();
	}
}
