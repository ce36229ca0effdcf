package com.ralmetix.app;

import app.pay.order.PayConstants;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 计费订单信息
 */
public class OrderInfo {
	/**
	 * Defaults are read when the object is built, and each instance gets its own random uuid.
	 */
	public long userId = 100001;
	public long appId = PayConstants.appId;
	public String channel = PayConstants.channel;
	public String uuid = UUID.randomUUID().toString();
	public long timestamp = 0;
	public String description = "";
	public String nickName = "nickname";
	public String avatar = "";
	public long createTime = 0;
	public long expireTime = 0;
	public String orderNo = "";

	public String phone = "";
	public String email = "";
	public String address = "";
	public float[] frameSizes;
	public int sourceType = 0;
	public ArrayList<Integer> payCodes;

	public String extraInfo = "";
	public String extraData = "";

	/** The signed-in account, filled before a payment starts. */
	public String account;
	public int money;
	public int giftMoney;
	public int vipLevel;
	/** Game payments: the game's item, server and pass-through parameter. */
	public String itemName;
	public String productId;
	public String gameName;
	public int serverId;
	public String extraParam;
	/** Order defaults used when the pay screen gives none. */
	public String memberId;
	public String moneyValue;
	public String orderRemark;
	public String paySource;
}
