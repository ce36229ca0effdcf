package com.tormelin.message;

/**
 * 类描述：消息系统
 **/
public enum  MessageSdk {

    NONE,      // 占位
    UMENG,     // 友盟
    /**
     * The value MessageAgentImpl.getSdk returns.
     */
    FIREBASE,
    HMS
}
