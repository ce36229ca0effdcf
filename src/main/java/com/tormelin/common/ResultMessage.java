/*
 * Holds an operation's result beyond the base code and message: the numeric server status,
 * purchase-check text and link, download count and address, and a map from chapter id to download
 * address. It travels between components as a Parcelable through CREATOR, writeToParcel and the
 * private Parcel constructor. Those last two must handle fields in exactly the same order.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.text.TextUtils;

import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.ProtocolData;

import java.util.HashMap;
import java.util.List;

/**
 * 下载、购买等操作的结果：在 ResultMessage2（结果码、消息、附加值）之上加上购买检查与下载的信息。
 * 失败时常用 (code, errorCode, errorText)：errorCode 为服务端状态码文本，也作为消息。
 */
public class ResultMessage extends ResultMessage2 {

	public static final Creator<ResultMessage> CREATOR = new Creator<ResultMessage>() {

		public ResultMessage createFromParcel(Parcel source) {
			return new ResultMessage(source);
		}

		public ResultMessage[] newArray(int size) {
			return new ResultMessage[size];
		}
	};

	/** 服务端状态码（数字形式）。 */
	public int errorCode;
	public int subCode;
	public String imgUrl;
	public String linkUrl;
	public int money;
	public int giftMoney;
	public int need;

	private String errorText;
	private String checkMsg;
	private String href;
	private int needTips;
	private String flag;
	private int buyType;
	private String buyTip;
	private String multiBuyTip;
	private int downloadCount;
	private String downloadUrl;
	private HashMap<String, String> chapterUrlMap = new HashMap<String, String>();
	private List<String> errors;
	private ProtocolData.Response_20002_Admob admob;

	public ResultMessage(int code) {
		super(code);
	}

	/**
	 * The status text also becomes the base message that getErrorCode returns. It becomes the int
	 * errorCode only when NumberParser.isDigits accepts it, otherwise 0; for example, "1003" gives
	 * 1003 and "E1" gives 0.
	 */
	public ResultMessage(int code, String errorCode, String errorText) {
		super(code, errorCode);
		this.errorCode = NumberParser.isDigits(errorCode) ? Integer.parseInt(errorCode) : 0;
		this.errorText = errorText;
	}

	public ResultMessage(ResultMessage2 other) {
		super(other);
	}

	/**
	 * Only the fields read here cross a Parcel; imgUrl, linkUrl, money, giftMoney, need, buyType,
	 * buyTip, multiBuyTip, errors and admob arrive at their defaults. chapterUrlMap already exists
	 * from its initializer, so readMap fills it in place.
	 */
	private ResultMessage(Parcel in) {
		super(in);
		errorCode = in.readInt();
		subCode = in.readInt();
		errorText = in.readString();
		checkMsg = in.readString();
		href = in.readString();
		needTips = in.readInt();
		flag = in.readString();
		downloadCount = in.readInt();
		downloadUrl = in.readString();
		in.readMap(chapterUrlMap, getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass part is written first because it is read first; keep the rest in the
		// constructor's order.
		super.writeToParcel(dest, flags);
		dest.writeInt(errorCode);
		dest.writeInt(subCode);
		dest.writeString(errorText);
		dest.writeString(checkMsg);
		dest.writeString(href);
		dest.writeInt(needTips);
		dest.writeString(flag);
		dest.writeInt(downloadCount);
		dest.writeString(downloadUrl);
		dest.writeMap(chapterUrlMap);
	}

	public int getResultCode() {
		return getCode();
	}

	/** 服务端状态码文本（失败时作为消息带回）。 */
	public String getErrorCode() {
		return getMessage();
	}

	public String getErrorText() {
		return errorText;
	}

	/** 购买检查的提示，没有时为错误说明。 */
	public String getMsg() {
		return checkMsg != null ? checkMsg : errorText;
	}

	public String getDescription() {
		return getMsg();
	}

	public List<String> getMsgList() {
		return errors;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setCheckMsg(String checkMsg) {
		this.checkMsg = checkMsg;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getCallbackUrl() {
		return href;
	}

	public void setNeedTips(int needTips) {
		this.needTips = needTips;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}

	public void setBuyTip(String buyTip) {
		this.buyTip = buyTip;
	}

	public void setMultiBuyTip(String multiBuyTip) {
		this.multiBuyTip = multiBuyTip;
	}

	public void setAdmob(ProtocolData.Response_20002_Admob admob) {
		this.admob = admob;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public int getCount() {
		return downloadCount;
	}

	public int getChapterCount() {
		return downloadCount;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		// The same address is also passed to setDefaultUrl.
		setDefaultUrl(downloadUrl);
	}

	public void putDownloadUrl(String chapterId, String url) {
		chapterUrlMap.put(chapterId, url);
	}

	public HashMap<String, String> getChapterUrlMap() {
		return chapterUrlMap;
	}

	/** 余额不足时保存的试读文件路径；支付流程按 getPrice 读回，交给实体的 price。 */
	public void setFewLines(String previewPath) {
		// The key is "price" even though the value is a path, and getPrice reads that same key.
		putExtra("price", previewPath);
	}

	public String getPrice() {
		return getExtras().get("price");
	}

	public String getToken() {
		// This class never puts the "token" key itself, so the result is whatever the extras
		// already hold.
		return getExtras().get("token");
	}

	public String getChannelName() {
		// Returns href, the same value as getCallbackUrl.
		return href;
	}

	public void showMessage() {
		// Null or empty text shows nothing; otherwise the text is queued as a long toast.
		String text = getMsg();
		if (!TextUtils.isEmpty(text)) {
			ToastHelper.queueLongText(text);
		}
	}
}
