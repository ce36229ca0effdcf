/*
 * Holds a user's profile data together with VIP and SVIP status codes.
 */
package com.tormelin.changxiang;

import com.tormelin.netprotocol.ProtocolData;

public class UserVipInfo {
    /**
     * 用户信息
     */
    public ProtocolData.UserInfo1 userInfo;
    /**
     * vip状态
     */
    public int vipStatus;
    /**
     * svip状态
     */
    public int svipStatus;
}
