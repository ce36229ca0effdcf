/*
 * Receives a loaded user-info response, or an error notice without details.
 */
package com.tormelin.mainutil;

import com.tormelin.netprotocol.ProtocolData;

/**
 * 获取用户信息后的监听
 */
public interface UserInfoListener {

    void onUserInfoLoaded(ProtocolData.GetUserInfoResponse re);

    void onUserInfoError();
}
