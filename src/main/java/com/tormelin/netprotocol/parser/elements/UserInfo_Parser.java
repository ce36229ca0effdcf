/*
 * Reads one UserInfo from a NetReader, with a stream layout that depends on the global
 * AppGlobals.firstRun flag as read at parse time. parse(nr) creates the item through the
 * ProtocolData singleton and delegates to parse(nr, item).
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.common.AppGlobals;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.UserInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class UserInfo_Parser implements ProtocolParser<UserInfo> {
	
	@Override
	public UserInfo parse(NetReader nr) {
		UserInfo item = ProtocolData.getInstance().new UserInfo();
		parse(nr, item);
		return item;
	}

	@Override
	public void parse(NetReader nr, UserInfo item) {
		item.headImg = nr.readString();
		item.nick = nr.readString();
		item.sex = nr.readInt();
		item.isVip = nr.readInt();
		item.expLv = nr.readInt();
		item.vipLv = nr.readInt();
		item.introduction = nr.readString();
		// When firstRun is true, weekReadTime is read as an int64 and qCodeUrl is skipped;
		// otherwise weekReadTime is read as an int and qCodeUrl follows isMyself. A flag that
		// disagrees with the sender shifts every later field.
		if(AppGlobals.firstRun){
			item.weekReadTime = nr.readInt64();
		}else{
			item.weekReadTime = nr.readInt();
		}
		item.rank = nr.readString();
		item.rankPercent = nr.readFloat();
		item.expImg = nr.readString();
		// Only a readBool result of exactly 1 counts as true, here and for isFollow.
		item.isMyself = nr.readBool() == 1 ? true : false;
		if(!AppGlobals.firstRun){
			item.qCodeUrl = nr.readString();
		}
		item.isFollow = nr.readBool() == 1 ? true : false;
		item.backGroundImg = nr.readString();
		item.headFrameUrl = nr.readString();
	}
}
