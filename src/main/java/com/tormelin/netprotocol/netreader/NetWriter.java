/*
 * Builds request URLs whose query starts with the session pairs Sid and St, held in static fields
 * shared by every instance. A writer collects key=value pairs in mStrUserData through the append
 * methods, then signUrl places them after a base URL, lets the global callback add to them and
 * asks UrlSign for a signature. The static helpers parse an existing URL into a map and either
 * rebuild and sign it or just add the session pairs. resetData must run before pairs are added,
 * which both constructors do.
 */
package com.tormelin.netprotocol.netreader;

import android.text.TextUtils;

import com.tormelin.changdulib.util.UrlEncoder;
import com.tormelin.changdulib.util.digest.DownloadResponse;
import com.tormelin.common.AppGlobals;
import com.tormelin.common.UrlSign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NetWriter {
	public static final String DEFAULT_ENCODE = "UTF-8";
	public static final String  FORMAT_KEY = "&%s=";
	public static final String FORMAT_KEY_VALUE = "&%s=%s";
	public static final String HTTP_HEAD = "http://";
	public static final String HTTPS_HEAD = "https://";

	/**
	 * Shared by all writers; a new writer's resetData copies the current values into its query.
	 */
	private static String s_strSessionID = "";
	private static String s_strSt = "";
	private String mStrPostData = "";
	/**
	 * Query pairs joined by '&'; after a full resetData the first pair has no leading '&'.
	 */
	private StringBuffer mStrUserData = new StringBuffer();
	/**
	 * Null when built with no URL; signUrlImpl then falls back to the default.
	 */
	private String mBaseUrl;

	public NetWriter() {
		resetData();
	}

	public NetWriter(String url) {
		resetData(url);

		mBaseUrl = url;
		mBaseUrl = mBaseUrl.replace(HTTP_HEAD, HTTPS_HEAD);

	}

	public static String GeDefaultUrl() {
		return initDefaultURL();
	}

	/**
	 * Uses '&' before the session pairs when the URL already has a query, '?' otherwise.
	 */
	public static String addBaseParatoUrl(String strUrl) {
		boolean bQuery = false;
		// 先直接事先看是不是已经有了query
		if (strUrl.contains("?")) {
			bQuery = true;
		}
		return addBaseParatoUrl(strUrl, bQuery);
	}

	/**
	 * Adds the value as given, with no encoding and no duplicate-key check; a null value adds
	 * nothing.
	 */
	private void appendString(String key, String value) {
		if (value == null) {
			return;
		}
		mStrUserData.append("&").append(key).append("=");
		mStrUserData.append(value);
	}

	public static void clearSid() {
		s_strSessionID = "";
	}

	/**
	 * 构造参数
	 */
	public static String connectParameters(Map<String, String> parames) {
		if (parames == null) {
			return "";
		}
		// Each pair is added with a leading '&' and the first char is then dropped. Example: {a=1}
		// builds &a=1 and returns a=1. Values are URL-encoded and order follows the map's
		// iteration.
		StringBuffer buffer = new StringBuffer();
		Set<String> set = parames.keySet();
		for (String key : set) {
			append(buffer, key, parames.get(key));
		}
		if (buffer.length() > 0) {
			buffer.deleteCharAt(0);
		}
		return buffer.toString();
	}

	/**
	 * Rebuilds strUrl on its own base and signs it again, dropping sign, st and sid in any case so
	 * fresh ones come from resetData and signUrl.
	 */
	public static String finalSign(String strUrl) {
		if (TextUtils.isEmpty(strUrl)) {
			return "";
		}
		// 重新构造url 的时候要去掉sign
		HashMap<String, String> map = splitParameters(strUrl);
		NetWriter newWrite;
		// No '?' or a '?' at index 0 leaves the default base. urlBase[0] has no '?', so the
		// constructor takes the full reset.
		if (strUrl.indexOf("?") > 0) {
			String[] urlBase = strUrl.split("\\?");
			newWrite = new NetWriter(urlBase[0]);
		} else {
			newWrite = new NetWriter();
		}
		for (String key : map.keySet()) {
			if(key.equalsIgnoreCase("sign")||key.equalsIgnoreCase("st")||key.equalsIgnoreCase("sid")){
				continue;
			}
			// act and qt are renamed to actionID and URL-encoded; other values are copied as they
			// stand in the URL.
			if (!key.equalsIgnoreCase("act") && !key.equalsIgnoreCase("qt")) {
				newWrite.appendString(key,map.get(key));
			} else {
				newWrite.append("actionID", map.get(key));
			}
		}
		return newWrite.signUrl();

	}

	/**
	 * The digest is produced by DownloadResponse.getMd5 over the whole buffer.
	 */
	public static String getMd5String(byte[] buffer) {
		String md5 = null;
		DownloadResponse downloadResponse = new DownloadResponse();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
		md5 = downloadResponse.getMd5(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return md5;
	}

	public static String getSessionID() {
		return s_strSessionID;
	}

	public static String initDefaultURL() {
		return AppGlobals.name;
	}

	/**
	 * Fetches the session id from the global callback only when the stored one is null or empty; a
	 * null result or any exception leaves it empty.
	 */
	private void initSessionId() {
		try {
			if (s_strSessionID == null
					|| s_strSessionID != null && s_strSessionID.length() == 0) {
				s_strSessionID = AppGlobals.getCallback().getText();
			}
			if (s_strSessionID == null) {
				s_strSessionID = "";
			}
		} catch (Exception e) {
			s_strSessionID = "";
		}
	}

	public static void setSessionID(String ID) {
		// Null is ignored, so the stored id stays non-null; clearSid empties it.
		if (ID != null) {
			s_strSessionID = ID;
		}
	}

	public static void setStime(String stime){
		if (stime != null) {
			s_strSt = stime;
		}
	}

	private String signUrl() {
		return signUrlImpl();
	}

	private String signUrlImpl() {
		if (TextUtils.isEmpty(mBaseUrl)) {
			mBaseUrl = initDefaultURL();
			if (TextUtils.isEmpty(mBaseUrl)) {
				mBaseUrl = AppGlobals.name;
			}
			// 接口全部https
			mBaseUrl = mBaseUrl.replace(HTTP_HEAD, HTTPS_HEAD);

		}
		// A base with a query is used as is; otherwise '?' is added before the pairs.
		if (mBaseUrl.contains("?")) {
			mStrPostData = mBaseUrl;
		} else {
			mStrPostData = mBaseUrl + "?";
		}
		// The callback gets the live buffer, so whatever it adds is part of both the signed text
		// and the fallback query.
		AppGlobals.getCallback().appendText(mStrUserData);
		String fullSign = mStrUserData + "&sign=";
		String sign = null;
		try {
			sign = UrlSign.sign(mStrUserData.toString(), AppGlobals.context);
		} catch (Throwable e) {
			e.printStackTrace();
			sign = "";
		}
		// With no signature the URL ends in the raw pairs plus an empty sign; otherwise only the
		// string from UrlSign follows the base, so the pairs reach the URL only through it.
		if (TextUtils.isEmpty(sign)) {
			mStrPostData += fullSign;
		} else {
			mStrPostData += sign;
		}
		return mStrPostData;
	}

	/**
	 * 将url参数转换成映射关系
	 */
	public static HashMap<String, String> splitParameters(String url) {
		HashMap<String, String> mapRequest = new HashMap<String, String>();
		if (TextUtils.isEmpty(url)) {
			return mapRequest;
		}
		// Empty map when there is no '?', or it is the first or last char. Values stay encoded as
		// in the URL.
		int nPosIndex = url.indexOf("?");
		int len = url.length();
		if (nPosIndex <= 0 || nPosIndex >= len - 1) {
			return mapRequest;
		}
		String strParameters = url.substring(nPosIndex + 1);
		String[] arrParameters = strParameters.split("&");
		if (arrParameters == null || arrParameters.length <= 0) {
			return mapRequest;
		}
		for (String arrParameter : arrParameters) {
			if (TextUtils.isEmpty(arrParameter)) {
				continue;
			}
			// "y" maps to "" and "k=a=b" maps k to "a=b". A repeated key keeps its last value.
			String[] arr = arrParameter.split("=", 2);
			if (arr.length == 2) {
				mapRequest.put(arr[0], arr[1]);
			} else {
				mapRequest.put(arr[0], "");
			}
		}
		return mapRequest;
	}

	public static String urlSign(String strUrl) {
		return urlSign(strUrl, false);
	}

	public void append(String key, int value) {
		append(mStrUserData, key, value);
	}

	public void appendActID(int aid) {
		// Named ActionID here; like every typed append, skipped if that key is already present.
		append(mStrUserData, "ActionID", aid);
	}

	public void appendObject(String key, Object value) {
		String valueText;
		// Strings are URL-encoded as UTF-8 and other values use String.valueOf; unlike append
		// there is no duplicate-key check.
		if (value instanceof String) {
			try {
				valueText = UrlEncoder.encodeWithCharset(value.toString(), "UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				valueText = "";
			}
		} else {
			valueText = String.valueOf(value);
		}
		mStrUserData.append("&").append(key).append("=").append(valueText);
	}
	public void resetData() {
		// Clears any pairs and starts over with Sid and St. Example: id ab and an empty St give
		// Sid=ab&St=.
		initSessionId();
		mStrPostData = "";
		mStrUserData.setLength(0);
		mStrUserData.append("Sid=").append(s_strSessionID).append("&St=")
				.append(s_strSt);

	}

	public String url(int comm_id) {
		this.appendActID(comm_id);
		return this.signUrl();
	}

	public void writeBuf(String key, byte[] bytes, int len) {

	}

	/**
	 * 在url，添加基础信息
	 */
	public static String addBaseParatoUrl(String strUrl, boolean bSymbol) {
		String url = strUrl;
		StringBuffer builder = new StringBuffer(url);
		if (bSymbol) {
			builder.append("&Sid=");
			builder.append(s_strSessionID);
			builder.append("&St=");
			builder.append(s_strSt);
		} else {
			builder.append("?Sid=");
			builder.append(s_strSessionID);
			builder.append("&St=");
			builder.append(s_strSt);
		}

		// The callback may add further pairs to the buffer before it is returned.
		AppGlobals.getCallback().appendText(builder);

		url = builder.toString();
		return url;
	}

	public static void append(StringBuffer buffer, String key, int value) {
		// Keeps the first value: if '&key=' already occurs the call does nothing. Example: after
		// &page=1, appending page with 2 leaves the buffer unchanged.
		if (buffer.indexOf(String.format(FORMAT_KEY , key)) != -1) {
			return;
		}
		buffer.append(String.format(FORMAT_KEY_VALUE,  key, String.valueOf(value)));
		
	}

	/**
	 * 先对url 校验签名，之后对无参数的添加引入url，对于带参数的进行重建
	 */
	public static String urlSign(String strUrl, boolean bSymbol) {
		// A URL that already holds St= or Sid is returned unchanged.
		if (TextUtils.isEmpty(strUrl)) {
			return "";
		} else if (strUrl.contains("St=") || strUrl.contains("Sid")) {
			return strUrl;
		}
		// 重新构造url 的时候要去掉sign
		HashMap<String, String> map = splitParameters(strUrl);
		boolean isContainId = false;
		NetWriter newWrite;
		int nPosIndex = strUrl.indexOf("?");

		// bSymbol set forces the default base even when strUrl has a path before '?'.
		if (nPosIndex > 0 && !bSymbol) {
			String[] urlBase = strUrl.split("\\?");
			newWrite = new NetWriter(urlBase[0]);
		} else {
			newWrite = new NetWriter();
		}
		// 通过ID来判断是不是拼接
		if (map.size() > 0) {
			for (String key : map.keySet()) {
				if (key.equalsIgnoreCase("sign")) {
					continue;
				}
				if (!key.equalsIgnoreCase("act") && !key.equalsIgnoreCase("qt")) {
					newWrite.appendString(key,map.get(key));
				} else {
					newWrite.append("actionID", map.get(key));
					isContainId = true;
				}

				if (key.equalsIgnoreCase("actionID")) {
					isContainId = true;
				}
			}
			// A key act, qt or actionID in any case makes this a signed rebuild; otherwise the
			// original URL just gets the session pairs after '&'.
			if (isContainId) {
				return newWrite.signUrl();
			}
			return addBaseParatoUrl(strUrl, true);
		}
		// With no parsed pairs, a trailing '?' gets '&Sid=', so a/b? becomes a/b?&Sid=..&St=..; a
		// URL with no '?' gets '?Sid=' instead.
		return addBaseParatoUrl(strUrl, strUrl.endsWith("?"));
	}

	public String url() {
		return signUrl();
	}

	public void append(String key, float value) {
		append(mStrUserData, key, value);
	}

	private static void append(StringBuffer buffer, String key, float value) {
		if (buffer.indexOf(String.format(FORMAT_KEY , key)) != -1) {
			return;
		}
		buffer.append(String.format(FORMAT_KEY_VALUE,  key, String.valueOf(value)));
		
	}

	public void resetData(String url) {
		initSessionId();
		mStrPostData = "";
		// Full reset when url is empty, ends with '&' or has no '?'; otherwise the session pairs
		// are added after a '&' without clearing the buffer.
		if (TextUtils.isEmpty(url)
				|| url.substring(url.length() - 1).equals("&")
				|| !url.contains("?")) {
			resetData();
		} else {
			mStrUserData.append("&Sid=").append(s_strSessionID).append("&St=")
					.append(s_strSt);
		}

	}




	public static String getMd5String(String text) {
		// Uses the platform default charset for the bytes.
		return getMd5String(text.getBytes());
	}


	public void append(String key, String value) {
		append(mStrUserData, key, value);
	}

	public static void append(StringBuffer buffer, String key, String value) {
		// Null becomes empty; the value is URL-encoded as UTF-8, and if encoding throws, the raw
		// text is used.
		if (buffer.indexOf(String.format(FORMAT_KEY , key)) != -1) {
			return;
		}
		if (value == null) {
			value = "";
		}

		try {
			value = UrlEncoder.encodeWithCharset(value,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (value == null)
			value = "";
		buffer.append("&").append(key).append("=").append(value);
	}

	public void append(String key, long value) {
		append(mStrUserData, key, value);
	}

	public static void append(StringBuffer buffer, String key, long value) {
		if (buffer.indexOf(String.format(FORMAT_KEY , key)) != -1) {
			return;
		}
		buffer.append(String.format(FORMAT_KEY_VALUE, key, String.valueOf(value)));	

	}

	public static void append(StringBuffer buffer, String key, boolean value) {
		if (buffer.indexOf(String.format(FORMAT_KEY , key)) != -1) {
			return;
		}
		buffer.append(String.format(FORMAT_KEY_VALUE,  key, String.valueOf(value)));
	}

	public void append(Map<String, Object> map) {
		// Null values are skipped; each entry goes through appendObject, so order follows the map
		// and keys already present are not filtered.
		if (null == map)
			return;

		Set<String> set = map.keySet();
		for (String key : set) {
			Object obj = map.get(key);
			if (obj == null)
				continue;
			this.appendObject(key, obj);
		}
	}




}
