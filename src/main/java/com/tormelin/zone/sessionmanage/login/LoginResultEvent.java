/*
 * Carries one login attempt's outcome from SessionApi to the login tasks: a code (0 success, 2 for
 * resultState 10003, -1 otherwise), the server message and any attached reply.
 */
package com.tormelin.zone.sessionmanage.login;

import com.tormelin.netprotocol.ProtocolData.LoginResponse;

public class LoginResultEvent {
	/**
	 * 登录流程事件码
	 */
	public int code; 
	/**
	 * 登录流程事件消息
	 */
	public String message; 
	/**
	 * 登录返回内容
	 */
	public LoginResponse response;

	public LoginResultEvent(int code, String message, LoginResponse response) {
		super();
		this.code = code;
		this.message = message;
		this.response = response;
	}
 
	
	
}
