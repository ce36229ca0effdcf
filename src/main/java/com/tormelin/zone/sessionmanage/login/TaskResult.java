package com.tormelin.zone.sessionmanage.login;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Outcome of a session task: the result code (1 success, 2 failure, 3 nothing done), the
 * server's message and, for a profile load, the user info.
 */
public class TaskResult {
	private int resultCode;
	private String message;
	private ProtocolData.GetUserInfoResponse userInfo;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ProtocolData.GetUserInfoResponse getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(ProtocolData.GetUserInfoResponse userInfo) {
		this.userInfo = userInfo;
	}
}
