/*
 * Builds the account requests the client sends to the server, fetches each reply through
 * NetDataManager.pullCached and turns the reply's resultState into a small result code. The
 * password, account, OAuth-token and OpenId logins, the random-account fetch and the user-info
 * fetch each fill a NetWriter with parameters, turn it into a request string with a numeric code,
 * and parse the reply into a ProtocolData type. A resultState of 10000 counts as success, and on
 * success every login path hands the returned sID to NetWriter.setSessionID. The text of the last
 * outcome is kept in lastMessage for getLastMessage. The account id from fetchRandomAccount is
 * kept in a static field that loginWithAccount later sends.
 */
package com.tormelin.zone.sessionmanage;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AppConfig2;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.CipherHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.PhoneUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.GetRndAccountResponse;
import com.tormelin.netprotocol.ProtocolData.GetUserInfoResponse;
import com.tormelin.netprotocol.ProtocolData.LoginResponse;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.login.LoginResultEvent;
import com.nd.android.util.xmlparser.exception.ElementNotFoundException;
import com.nd.android.util.xmlparser.exception.ElementPathErrorException;
import com.nd.android.util.xmlparser.exception.XmlFormatErrorException;

import java.io.IOException;

public class SessionApi {
	/**
	 * Code returned for success here; the login tasks compare event.code with a literal 0, so the
	 * two must stay equal.
	 */
	public static final int RESULT_OK = 0;
	private static final String DEFAULT_CODE = "0";
	
	/**
	 * Overwritten by the constructor with PhoneUtil.getAppId(); sent as the imei parameter of
	 * every login request.
	 */
	private String imei = "00000000";   
	// result text of the last request: account, nickname or error message
	private String lastMessage = null;
	/**
	 * loginByPassword omits this parameter when it is null, while the account, OAuth and OpenId
	 * logins append it as it is.
	 */
	private String imsi;

	private Context context;
	/**
	 * Static, so the id stored by fetchRandomAccount on one instance is the one loginWithAccount
	 * sends from any instance; it is 0 until a fetch succeeds.
	 */
	private static long accountId;

	/**
	 * Reads the device identifiers once, so each instance keeps the values current at
	 * construction.
	 */
	public SessionApi(Context context) {
		this.context = context;
		this.imei = PhoneUtil.getAppId();
		this.imsi = PhoneUtil.getUserId();
	}

	/**
	 * Sends a password login with request code 6010 and maps the reply to a LoginResultEvent.
	 * resultState 10000 gives code 0, 10003 gives 2, and any other state or a missing reply gives
	 * -1. The account name is lower-cased before sending, so "Alice" and "alice" send the same
	 * account, and psd arrives already prepared by login.
	 */
	private LoginResultEvent loginByPassword(String acoUserName, String psd) throws IOException,
			XmlFormatErrorException, ElementPathErrorException,
			ElementNotFoundException {
		int operateCode = -1;
		// Construct Data for login
		NetWriter netWriter = new NetWriter();
		netWriter.append("mt", 4);
		// The clientapp parameter is present only when WeChat is installed.
		if(AppUtils.isWeChatInstalled())
			netWriter.append("clientapp", "weixin");
		netWriter.append("Account", acoUserName.toLowerCase());
		netWriter.append("pwd", psd);
		netWriter.append("imei", imei);
		netWriter.append("pid", 1);
		netWriter.append("ver", AppConfig2.webApiVersion);
		netWriter.append("clientver", ApplicationInit.versionName);
		netWriter.append("chl", ApplicationInit.deviceId);
		// Cached screen size as [width, height]: index 0 goes to sw and index 1 to sh.
		final int[] ss = AppUtils.getScreenSizeCached();
		netWriter.append("sw", ss[0]);
		netWriter.append("sh", ss[1]);
		if (imsi != null)
			netWriter.append("imsi", imsi);
		// Builds the request string from the parameters appended so far.
		String protocol = netWriter.url(6010);
		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		LoginResponse loginResponse = netDataManager.pullCached(DataSourceType.ACT, 7001, protocol, LoginResponse.class);

		if(loginResponse == null) {
			// A missing reply gives code -1 with no message, and lastMessage keeps its earlier
			// value.
			return new LoginResultEvent(-1, null, loginResponse);
		}
		
		String errorMsg = loginResponse.errMsg;

		// login success
		if (loginResponse != null && loginResponse.resultState == 10000) {
			// Stores the new session id for later NetWriter requests.
			NetWriter.setSessionID(loginResponse.sID);
															
			// Saves the sID as the auto UUID only when it is non-empty and differs from the
			// current device id, so an unchanged value is not written again.
			if(!TextUtils.isEmpty(loginResponse.sID) && !loginResponse.sID.equals(AppUtils.getDeviceIdNow())){
				AppUtils.saveAutoUuidValue(loginResponse.sID);
			}
		}

		if (loginResponse.resultState == 10000) {
			// On success lastMessage holds the session id, not a message.
			lastMessage = loginResponse.sID;
			operateCode = RESULT_OK;
		} else if (loginResponse.resultState == 10003) {
			// For example, resultState 10003 yields LoginResultEvent(2, errMsg, reply); callers
			// treat code 2 as a signal to clear the current user.
			operateCode = 2;
		}
		
		return new LoginResultEvent(operateCode, errorMsg, loginResponse);
	}

	/**
	 * Returns the text left by the last request on this instance, or an empty string when none has
	 * set it, so callers can pass it straight to a toast or a log.
	 */
	public String getLastMessage() throws NullPointerException {
		if (lastMessage == null)
			return "";
		return lastMessage;
	}

	/**
	 * Requests a random account with code 6044 and no extra parameters. On resultState 10000 it
	 * returns 0 and stores the account in lastMessage and its id in the static accountId. On any
	 * other state it returns the server's resultState itself, with errMsg in lastMessage. With no
	 * reply it returns -1.
	 */
	public int fetchRandomAccount() throws XmlFormatErrorException, IOException,
			ElementPathErrorException, ElementNotFoundException {
		int operateCode = -1;
		NetWriter netWriter = new NetWriter();
		String protocol = netWriter.url(6044);

		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		GetRndAccountResponse protocolData = netDataManager.pullCached(DataSourceType.ACT, 7001, protocol, GetRndAccountResponse.class);
		
		if(protocolData == null) {
			return operateCode;
		}
		
		// login success
		if (protocolData.resultState == 10000) {
			lastMessage = protocolData.account;
			accountId = protocolData.accountId;
			operateCode = RESULT_OK;
		} else {
			lastMessage = protocolData.errMsg;
			operateCode = protocolData.resultState;
		}
		Logger.d(lastMessage);
		return operateCode;
	}

	/**
	 * Prepares the password and then delegates to loginByPassword. With flag 1 the password is
	 * sent unchanged. Otherwise an empty password, or one shorter than 128 characters, goes
	 * through CipherHelper, while one of 128 characters or more passes through as it is. If the
	 * transform throws, the error is logged and the untransformed password is sent.
	 */
	public LoginResultEvent login(String acoUserName, String psd, int flag) throws Exception {
		if (flag != 1) {
			boolean t = TextUtils.isEmpty(psd) || psd.length() < 128 ? true : false;
			if (t) {

				try {
					CipherHelper cipherHelper = CipherHelper.getInstance();
					// Calls on the shared CipherHelper instance are serialized by locking it, the
					// same way createSessionFromUserInfo does.
					synchronized (cipherHelper) {
						psd = cipherHelper.transform("n7=7=7d", psd);
					}
				} catch (Exception e) {
					Logger.d(e);
				}
			}
		}
		
		return loginByPassword(acoUserName, psd);
	}

	/**
	 * Fetches the user profile with code 1001, sending the time-zone offset and frame code; the
	 * login tasks use it for sessions with no stored password. On resultState 10000 the profile is
	 * copied into a new LoginResponse, so callers can handle it like a login reply. The result
	 * code follows the same 0 / 2 / -1 mapping as loginByPassword.
	 */
	public LoginResultEvent fetchUserInfo() {
		int operateCode = -1;
		NetWriter netWriter = new NetWriter();
		netWriter.append("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());
		netWriter.append("android_id", AppUtils.getFrameCode());
		
		String protocol = netWriter.url(1001);

		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		GetUserInfoResponse loginResponse = netDataManager.pullCached(DataSourceType.ACT, 7001, protocol, GetUserInfoResponse.class);
		
		if(loginResponse == null) {
			return new LoginResultEvent(-1, null, null);
		}
		
		String message = loginResponse.errMsg;

		// login success
		LoginResponse protocolData = null;
		if (loginResponse != null && loginResponse.resultState == 10000) {
			// On success lastMessage gets the current device id, not a server message.
			lastMessage = AppUtils.getDeviceIdNow();
			// LoginResponse is an inner class of ProtocolData, so it is created through the
			// ProtocolData instance.
			protocolData = ProtocolData.getInstance().new LoginResponse();
			// Field-by-field copy: a field added to both reply types must also be added here, or
			// it stays at its default value in the event.
			protocolData.acc = loginResponse.acc;
			protocolData.account = loginResponse.account;
			protocolData.birthday = loginResponse.birthday;
			protocolData.city = loginResponse.city;
			protocolData.country = loginResponse.country;
			protocolData.eMail = loginResponse.eMail;
			protocolData.errMsg = loginResponse.errMsg;
			protocolData.expImg = loginResponse.expImg;
			protocolData.expLv = loginResponse.expLv;
			protocolData.giftMoney = loginResponse.giftMoney;
			protocolData.infoUrl = loginResponse.infoUrl;
			protocolData.isAutoAccount = loginResponse.isAutoAccount;
			protocolData.money = loginResponse.money;
			protocolData.newFans = loginResponse.newFans;
			protocolData.nickName = loginResponse.nickName;
			protocolData.payUrl = loginResponse.payUrl;
			protocolData.phone = loginResponse.phone;
			protocolData.province = loginResponse.province;
			protocolData.resultState = loginResponse.resultState;
			protocolData.sex = loginResponse.sex;
			protocolData.showChat = loginResponse.showChat;
			protocolData.signIn = loginResponse.signIn;
			protocolData.unReadComment = loginResponse.unReadComment;
			protocolData.userHeadImg = loginResponse.userHeadImg;
			protocolData.userId = loginResponse.userId;
			protocolData.vipLv = loginResponse.vipLv;
		}

		if (loginResponse.resultState == 10000) {
			operateCode = RESULT_OK;
		} else if (loginResponse.resultState == 10003) {
			operateCode = 2;
			// Here a 10003 reply also clears the current user directly.
			UserSession.setUser(null);
		}
		// protocolData is set only on resultState 10000, so event.response is null whenever code
		// is not 0.
		return new LoginResultEvent(operateCode, message, protocolData);
	}
	
	/**
	 * Sends the same 1001 profile request as fetchUserInfo and builds a UserSession2 from the
	 * reply, marked auto-login, remember and logged-in. Returns null when there is no reply or
	 * resultState is not 10000. Nothing is saved here; the caller must persist the session.
	 */
	public UserSession2 createSessionFromUserInfo(String account,String psd){
		NetWriter netWriter = new NetWriter();
		netWriter.append("UtcOffset", AppUtils.getTimeZoneOffsetSeconds());
		netWriter.append("android_id", AppUtils.getFrameCode());
		
		String protocol = netWriter.url(1001);

		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		GetUserInfoResponse loginResponse = netDataManager.pullCached(DataSourceType.ACT, 7001, protocol, GetUserInfoResponse.class);
		
		if (loginResponse != null && loginResponse.resultState == 10000) {
			UserSession2 session = new UserSession2();
			session.setSex(loginResponse.sex);
			session.setMoney(loginResponse.money);
			
			// With a password the caller's account name is kept; without one the server's account
			// name is used.
			if (!TextUtils.isEmpty(psd)) {
				session.setAccount(account);
			} else {
				session.setAccount(loginResponse.account);  
			} 
			
			session.setNickName(loginResponse.nickName);
			session.setPayUrl(loginResponse.payUrl);
			session.setGiftMoney(loginResponse.giftMoney);
			
			// A non-empty password is stored transformed, and an empty or null one is stored as an
			// empty string.
			if(!TextUtils.isEmpty(psd)) {
				CipherHelper cipherHelper = CipherHelper.getInstance();
				synchronized (cipherHelper) {
					psd = cipherHelper.transform("n7=7=7d", psd);
				}
				session.setPassword(psd); 
			}else {
				session.setPassword("");
			} 
			session.setUserHeadImg(loginResponse.userHeadImg);
			session.setAutoLogin(1); 
			session.setRemember(1);
			session.setLogin(1);
			session.setUid(loginResponse.userId);
			if (TextUtils.isEmpty(psd))
				session.setAccount(loginResponse.account);
			return session;
		} 
		return null;
		
	}

	/**
	 * Logs in with code 604, sending the account name, the static accountId from
	 * fetchRandomAccount and the password transformed here. Returns 0 with the nickname in
	 * lastMessage on resultState 10000. Otherwise it returns 1, with errMsg in lastMessage when a
	 * reply exists. Unlike loginByPassword it does not lower-case the account and always appends
	 * imsi.
	 */
	public int loginWithAccount(String acoUserName, String psd) throws IOException,
			XmlFormatErrorException, ElementPathErrorException,
			ElementNotFoundException {
		int resultCode = RESULT_OK;
		NetWriter netWriter = new NetWriter();
		netWriter.append("mt", 4);
		netWriter.append("Account", acoUserName);
		netWriter.append("AccountId", accountId);
		netWriter.append("Pwd", CipherHelper.getInstance().transform("n7=7=7d", psd));
		netWriter.append("imei", imei);
		netWriter.append("imsi", imsi);
		netWriter.append("ver", AppConfig2.webApiVersion);
		netWriter.append("clientver", ApplicationInit.versionName);
		netWriter.append("chl", ApplicationInit.deviceId);
		final int[] ss = AppUtils.getScreenSizeCached();
		netWriter.append("sw", ss[0]);
		netWriter.append("sh", ss[1]);
		String protocol = netWriter.url(604);
		
		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		LoginResponse loginResponse = netDataManager.pullCached(DataSourceType.ACT, 7001, protocol, LoginResponse.class);

		if (loginResponse != null) {
			if (loginResponse.resultState == 10000) {
				// The session id is updated only on success.
				NetWriter.setSessionID(loginResponse.sID);
				resultCode = RESULT_OK;
				lastMessage = loginResponse.nickName;
			} else {
				resultCode = 1;
				lastMessage = loginResponse.errMsg;
			}
		} else {
			resultCode = 1;
		}
		return resultCode;

	}

	/**
	 * 第3方登陆，使用其他社区帐号
	 * 
	 * @param Type
	 *            类型
	 * @param eXid
	 *            第三方登录ID
	 * @param AccessToken
	 *            第三方登录Token
	 * @return 0成功，1失败
	 * @throws IOException
	 * @throws ElementNotFoundException
	 * @throws ElementPathErrorException
	 * @throws XmlFormatErrorException
	 */
	public int loginWithOAuthToken(int Type, String eXid, String AccessToken) throws IOException,
			XmlFormatErrorException, ElementPathErrorException,
			ElementNotFoundException {
		int resultCode = RESULT_OK;
		NetWriter d603protocol = new NetWriter();
		d603protocol.append("mt", 4);
		d603protocol.append("Type", Type);
		d603protocol.append("Exid", eXid);
		d603protocol.append("AccessToken", AccessToken);
		d603protocol.append("imei", imei);
		d603protocol.append("imsi", imsi);
		d603protocol.append("ver", AppConfig2.webApiVersion);
		d603protocol.append("clientver", ApplicationInit.versionName);
		d603protocol.append("chl", ApplicationInit.deviceId);
		final int[] ss = AppUtils.getScreenSizeCached();
		d603protocol.append("sw", ss[0]);
		d603protocol.append("sh", ss[1]);
		d603protocol.append("package", AppUtils.getPackageNameStr());
		String protocol = d603protocol.url(603);

		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		LoginResponse protocolData = netDataManager.pullCached(DataSourceType.ACT, 7001, protocol, LoginResponse.class);

		// Same handling as loginWithOpenId: on 10000 the nickname goes to lastMessage, the session
		// id is set, and the sID is saved as the auto UUID when it differs from the device id. Any
		// other state, or no reply, returns 1.
		if (protocolData != null) {
			if (protocolData.resultState == 10000) {
				resultCode = RESULT_OK;
				lastMessage = protocolData.nickName;
				NetWriter.setSessionID(protocolData.sID);

				if(!TextUtils.isEmpty(protocolData.sID) && !protocolData.sID.equals(AppUtils.getDeviceIdNow())){
					AppUtils.saveAutoUuidValue(protocolData.sID);
				}
			} else {
				resultCode = 1;
				lastMessage = protocolData.errMsg;
			}
		} else {
			resultCode = 1; 
		}
		return resultCode;
	}

	/**
	 * 第3方登陆,使用其他社区帐号的OpenId登陆
	 * 
	 * @param Type
	 *            类型
	 * @param userID
	 *            第三方登录ID
	 * @param accessToken
	 *            第三方登录Token
	 * @return 0成功，1失败
	 * @throws IOException
	 * @throws ElementNotFoundException
	 * @throws ElementPathErrorException
	 * @throws XmlFormatErrorException
	 */
	public int loginWithOpenId(int Type, String userID, String accessToken)
			throws IOException, XmlFormatErrorException,
			ElementPathErrorException, ElementNotFoundException {
		int resultCode = RESULT_OK;
		NetWriter d612protocol = new NetWriter();
		d612protocol.append("mt", 4);
		d612protocol.append("Type", Type);
		d612protocol.append("OpenId", userID);
		d612protocol.append("AccessToken", accessToken);
		d612protocol.append("imei", imei);
		d612protocol.append("imsi", imsi);
		d612protocol.append("ver", AppConfig2.webApiVersion);
		d612protocol.append("clientver", ApplicationInit.versionName);
		d612protocol.append("chl", ApplicationInit.deviceId);
		final int[] ss = AppUtils.getScreenSizeCached();
		d612protocol.append("sw", ss[0]);
		d612protocol.append("sh", ss[1]);
		d612protocol.append("package", AppUtils.getPackageNameStr());
		// Same parameters as loginWithOAuthToken, except that the third-party id goes under OpenId
		// and the request code is 612.
		String protocol = d612protocol.url(612);

		NetDataManager netDataManager = new NetDataManager(Looper.getMainLooper());
		LoginResponse protocolData = netDataManager.pullCached(DataSourceType.ACT, 7001, protocol, LoginResponse.class);

		if (protocolData != null) {
			if (protocolData.resultState == 10000) {
				resultCode = RESULT_OK;
				lastMessage = protocolData.nickName;
				NetWriter.setSessionID(protocolData.sID);
				
				if(!TextUtils.isEmpty(protocolData.sID) && !protocolData.sID.equals(AppUtils.getDeviceIdNow())){
					AppUtils.saveAutoUuidValue(protocolData.sID);
				}
				
			} else {
				resultCode = 1;
				lastMessage = protocolData.errMsg;
			}
		} else {
			resultCode = 1;
		}

		return resultCode;
	}
}
