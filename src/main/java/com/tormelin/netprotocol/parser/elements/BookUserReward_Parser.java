/*
 * Builds a BookUserReward from the reader: nickname, avatar, amount, time text, avatar frame, VIP
 * flag and a welcome text, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class BookUserReward_Parser implements ProtocolParser<ProtocolData.BookUserReward> {

	@Override
	public ProtocolData.BookUserReward parse(NetReader reader) {
		ProtocolData.BookUserReward reward = ProtocolData.getInstance().new BookUserReward();
		parse(reader,reward);
		return reward;
	}

	@Override
	public void parse(NetReader reader, ProtocolData.BookUserReward reward) {
		//昵称	
		reward.nick = reader.readString();
		//头像	
		reward.headImg = reader.readString();
		//金额	
		reward.money = reader.readInt();
		//赠送时间信息	
		reward.rewardTime = reader.readString();
		//头像框url	
		reward.headFrame = reader.readString();
		//是否VIP
		reward.isVip = reader.readBool() == 1;
		// The welcome text is read last, after the VIP flag, which counts as true only when
		// readBool returns 1.
		reward.welcomeSpeech = reader.readString();
		}
}
