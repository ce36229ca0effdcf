/*
 * Static relay: MessageAgentImpl.init sets the listener that the Firebase service dispatches to.
 */
package com.tormelin.message;

public class MessageGlobals {

    // 做一个全局中转
    public static String token;
    public static MessageListener listener;
}
