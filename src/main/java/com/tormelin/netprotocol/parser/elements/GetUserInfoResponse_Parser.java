/*
 * Decodes a user-profile response into a GetUserInfoResponse. It reads account and balance fields,
 * an optional task record, a counted order list, social ids, activity and VIP data, and many
 * display switches. The stream has no field tags, so the reads must match the server's layout one
 * for one. Part of that layout is not fixed: the AppGlobals flags firstRun, inited and forceUpdate
 * decide which optional fields are present. Those flags must already hold the values that match
 * the response before parsing starts, or every later read is misaligned.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.common.AppGlobals;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.ActivityInfo;
import com.tormelin.netprotocol.ProtocolData.GetUserInfoResponse;
import com.tormelin.netprotocol.ProtocolData.UserOrder;
import com.tormelin.netprotocol.ProtocolData.VipInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

import java.util.ArrayList;

public class GetUserInfoResponse_Parser extends ResponseParser<GetUserInfoResponse> {

	@Override
	public void parseResponse(NetReader reader, GetUserInfoResponse response) {
		response.account = reader.readString();
		response.userId = reader.readInt64();
		response.nickName = reader.readString();
		response.sex = reader.readInt();
		response.money = reader.readInt();
		response.giftMoney = reader.readInt();
		response.signIn = reader.readBool()==1;
		response.userHeadImg = reader.readString();
		response.payUrl = reader.readString();
		response.vipLv = reader.readInt();
		response.acc = reader.readInt();
		response.isAutoAccount = reader.readBool()==1;
		response.unReadComment = reader.readInt();
		response.infoUrl = reader.readString();
		response.eMail = reader.readString();
		response.expLv = reader.readInt();
		response.phone = reader.readString();
		// A positive count marks a task record. Zero or less leaves userTask unset and reads
		// nothing more for it.
		if (reader.readInt() > 0) {
			response.userTask = ProtocolData.getInstance().new UserDoTask();
			reader.recordBegin();
			response.userTask.dotype = reader.readInt();
			response.userTask.resourceid = reader.readString();
			response.userTask.resourceversion = reader.readString();
			response.userTask.resourcevername = reader.readString();
			response.userTask.identifier = reader.readString();
			response.userTask.placeId = reader.readString();
			response.userTask.resourcename = reader.readString();
			response.userTask.commenttext = reader.readString();
			response.userTask.account = reader.readString();
			response.userTask.pwd = reader.readString();
			response.userTask.catename = reader.readString();
			response.userTask.chl = reader.readString();
			response.userTask.pos = reader.readString();
			response.userTask.projectId = reader.readString();
			response.userTask.score = reader.readString();
			response.userTask.tasktype = reader.readInt();
			response.userTask.needUpdate = reader.readInt();
			response.userTask.resourceoldversion = reader.readString();
			response.userTask.resourceoldvername = reader.readString();
			response.userTask.ipaMd5 = reader.readString();
			
			reader.recordEnd();
		}
		response.expImg = reader.readString();
		response.province= reader.readString();
		response.city = reader.readString();
		response.birthday = reader.readString();
		response.showChat = reader.readBool()==1;
		response.country = reader.readString();
		response.newFans = reader.readInt();
		response.activityUrl = reader.readString();
		response.activityImg = reader.readString();
		response.hasNewBook = reader.readBool()==1;
		// The orders list is always created fresh, and a non-positive count leaves it empty.
		// add(i, ...) appends because i equals the list size.
		response.orders = new ArrayList<ProtocolData.UserOrder>();
		int size = reader.readInt();
		for (int i = 0; i < size; i++) {
			UserOrder value = ProtocolData.getInstance().new UserOrder();			 
			reader.recordBegin();
			value.type = reader.readInt();
			value.orderid = reader.readString();
			value.itemcount = reader.readInt();
			reader.recordEnd();
			response.orders.add(i, value);
		}
		response.orderTime = reader.readInt64();
		response.rechargeOption = reader.readInt();
		response.isVip = reader.readBool()==1;
		response.facebook = reader.readString();
		// The two flags are copied once, so every branch below sees the same snapshot even if the
		// globals change during parsing.
		boolean firstRun = AppGlobals.firstRun;
		boolean inited = AppGlobals.inited;
 
		// Three layouts follow. With firstRun set: sign card, device count, three social ids, then
		// device guid. With inited set but not firstRun: ad-free time, the social ids, sign card,
		// then guid, in that different order. With neither set: only the ad-free time. If firstRun
		// and inited are both true, the firstRun branch wins.
		if (firstRun) {
			response.hasSignCard=reader.readBool()==1;
			response.LogonDeviceNum=reader.readInt();
			response.line = reader.readString();
			response.twitter = reader.readString();
			response.google = reader.readString();
			response.VipDeviceGuid = reader.readString();
		} else {
			if (inited) {
				response.noAdTime = reader.readString();
				response.line = reader.readString();
				response.twitter = reader.readString();
				response.google = reader.readString();
				response.hasSignCard=reader.readBool()==1;
				response.VipDeviceGuid = reader.readString();
			}else{
				response.noAdTime = reader.readString();
			}
		}
		response.introduction  = reader.readString();
		
		// The activity block is present only when both flags are false, the same case that read
		// only noAdTime above.
		if(!firstRun&&!inited) {
			response.activityShowType = reader.readInt();
			response.activities = new ArrayList<ProtocolData.ActivityInfo>();
			size = reader.readInt();
			for (int i = 0; i < size; i++) {
				ActivityInfo value = ProtocolData.getInstance().new ActivityInfo();			 
				reader.recordBegin();
				value.activityId=reader.readString();
				value.activityUrl=reader.readString();
				value.activityImg=reader.readString();
				value.activityShowType=reader.readInt();
				reader.recordEnd();
				response.activities.add(i, value);
			}
			response.isNotShowMoney=reader.readInt();
			response.isNotShowChargeBtn=reader.readInt();
			response.readTimeStr = reader.readString();
			response.openHalfSceenAd=reader.readInt();
		}
		// ShowPayTM is read exactly when the activity block was skipped. For example, with
		// firstRun false and inited true, no activities are read but ShowPayTM is.
		if (firstRun || inited) {
			response.ShowPayTM  = reader.readBool()==1;
		}
		response.emailBoundStatus  = reader.readBool()==1;
		response.showWeiXin  = reader.readBool()==1;
		response.showMonthCard  = reader.readBool()==1;
		response.mothCardExpireTime  = reader.readString();
		response.vip = ProtocolParserFactory.createParser(VipInfo.class).parse(reader);
		response.showNewPeople  = reader.readBool()==1;
		response.activityHiddenTime = reader.readInt();
		response.isShowNoviceEntrance  = reader.readBool()==1;
		response.headFrameUrl = reader.readString();
		response.readTimeStrV2 = reader.readString();
		response.defaultSexy = reader.readInt();
		// forceUpdate is read straight from AppGlobals, not from the snapshot. When it is set,
		// another guid value follows and replaces any VipDeviceGuid read earlier.
		if(AppGlobals.forceUpdate) {
			response.VipDeviceGuid = reader.readString();
		}
		// When inited is set, the device count is read here. If firstRun is also true, this
		// replaces the value read in the firstRun branch.
		if(inited)
		{
			response.LogonDeviceNum=reader.readInt();
		}
		response.avatarNdAction = reader.readString();
		response.lastFunction = reader.readBool()==1;
		response.personalMainPage = reader.readBool()==1;
		response.closeChangeLanguage = reader.readBool()==1;
		response.rechargeTag = reader.readString();
		response.bookStoreShowSwitch  = reader.readBool()==1;
		response.userShopType = reader.readInt();
		// Nested values from the factory parsers consume their bytes from the same stream, so
		// their place in this sequence matters as much as any plain field.
		response.searchEndEnter = ProtocolParserFactory.createParser(ProtocolData.SearchEndEnter.class).parse(reader);
		response.bonusUrl = reader.readString();
		response.bonusBagUrl = reader.readString();
		response.isNewBatchBuy = reader.readBool()==1;
		response.screenConfig = ProtocolParserFactory.createParser(Void.class).parse(reader);
		// This is the final read, so any field added to the layout must be read after it.
		response.bonusIsShowRedPoint = reader.readInt();
	}

}
