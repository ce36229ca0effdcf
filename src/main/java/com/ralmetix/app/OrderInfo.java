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
	public String nickname = "nickname";
	public String avatar = "";
	public long createTime = 0;
	public long expireTime = 0;
	public String orderNo = "";

	public String phone = "";
	public String email = "";
	public String address = "";
	public float[] frameSizes;
	public int sourceType = 0;
	public ArrayList<Integer> tags;

	public String extraInfo = "";
	public String extraData = "";
}
