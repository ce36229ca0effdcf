/*
 * Callback for user-info loads: start and end hooks are required, onUserInfo defaults to nothing.
 */
package com.tormelin.home.callback;

import com.tormelin.netprotocol.ProtocolData;

public abstract class UserInfoCallback {
	public void onUserInfo(ProtocolData.GetUserInfoResponse response) {}

	public abstract void onLoadStart();

	public abstract void onLoadEnd();
}
