/*
 * Stores state for the voice-purchase model: loadResponse copies the fields of a Response_112, and
 * the other methods get or set single fields. The selected item, page index, extra tip and pay
 * title are set separately and are not changed by loadResponse.
 */
package com.tormelin.mvp.voiceBuy;

import android.text.TextUtils;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public class VoiceBuyModelImpl implements VoiceBuyContract.VoiceBuyModel{
	public int userMoney;
	public int giftMoney;
	public boolean canUseGiftMoney;
	public String bottomWord;
	public String bottomWordLink;
	public String bottomWordColor;
	public ArrayList<ProtocolData.Response_112_MulityWMLInfo> items;
	int pageIndex;
	ProtocolData.Response_112_MulityWMLInfo selectedItem;
	String extraTip;
	String payTitle;

	@Override
	public boolean hasFreeTips() {
		// Null and empty tips both count as none.
		return !TextUtils.isEmpty(freeTips);
	}

	String freeTips;

	@Override
	public ProtocolData.Response_112_MulityWMLInfo getSelectedItem() {
		return selectedItem;
	}

	@Override
	public ArrayList<ProtocolData.Response_112_MulityWMLInfo> getItems() {
		return items;
	}

	@Override
	public String getBottomWordLink() {
		return bottomWordLink;
	}

	@Override
	public boolean canUseGiftMoney() {
		return canUseGiftMoney;
	}

	@Override
	public void setPayTitle(String payTitle) {
		this.payTitle = payTitle;
	}

	@Override
	public String getPayTitle() {
		return payTitle;
	}

	@Override
	public String getBottomWord() {
		return bottomWord;
	}

	@Override
	public String getExtraTip() {
		return extraTip;
	}

	@Override
	public int getUserMoney() {
		return userMoney;
	}

	@Override
	public void setPageIndex(int i) {
		pageIndex = i;
	}

	@Override
	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public void setExtraTip(String extraTip) {
		this.extraTip = extraTip;
	}

	@Override
	public String getFreeTips() {
		return freeTips;
	}

	@Override
	public void setSelectedItem(ProtocolData.Response_112_MulityWMLInfo item) {
		this.selectedItem = item;
	}

	@Override
	public int getGiftMoney() {
		return giftMoney;
	}

	@Override
	public void loadResponse(ProtocolData.Response_112 result) {
		userMoney = result.UserMoney;
		giftMoney = result.giftMoney;
		canUseGiftMoney =result.canUseGiftMoney;
		bottomWord = result.BottomWord;
		bottomWordLink = result.BottomWord_Link;
		bottomWordColor= result.BottomWordColor;
		items = result.MulityWMLInfo;
		freeTips = result.FreeTips;
	}

	@Override
	public String getBottomWordColor() {
		return bottomWordColor;
	}

	@Override
	public int getTotalMoney() {
		// Example: userMoney 50 and giftMoney 20 give 70 when canUseGiftMoney is true, and 50 when
		// it is false.
		if(canUseGiftMoney){
			return userMoney + giftMoney;
		}else{
			return userMoney;
		}
	}
}
