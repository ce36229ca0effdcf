/*
 * Builds a Comment_Item from avatar, nickname, date text and content strings, an int score and a
 * title string; parse(reader) creates the instance and hands it to the filling parse.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class Comment_Item_Parser implements ProtocolParser<ProtocolData.Comment_Item> {
	@Override
	public ProtocolData.Comment_Item parse(NetReader reader) {
		ProtocolData.Comment_Item item = ProtocolData.getInstance().new Comment_Item();
		parse(reader,item);
		return item;
	}

	@Override
	public void parse(NetReader reader, ProtocolData.Comment_Item item) {
		//头像
		item.headUrl = reader.readString();
		//昵称
		item.nick = reader.readString();
		//日期时间信息
		item.dateTime = reader.readString();
		//评论
		item.content = reader.readString();
		//分值
		item.commentScore = reader.readInt();
		// The title is read last, after the int score.
		item.CommentTitle= reader.readString();
		}

}
