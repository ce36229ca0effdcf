/*
 * Lazily supplies the single MessageAgent for push messaging. It first instantiates the class
 * named in agentClassName through ClassInstantiator and, if that yields null, falls back to a
 * no-op agent whose getters return null. The result is cached in the public static agent field,
 * which callers may also set directly.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;

import com.tormelin.message.MessageAgent;
import com.tormelin.message.MessageListener;
import com.tormelin.message.MessageSdk;
import com.tormelin.message.TokenCallback;
import com.tormelin.pay2.ClassInstantiator;

public class PushAgentHolder {
    /**
     * Public and mutable; a change only takes effect if made before the first getPushAgent call
     * creates the agent.
     */
    public static String agentClassName = "com.tormelin.message.MessageAgentImpl";

    public static MessageAgent agent;

    public static MessageAgent getPushAgent() {
        if (agent == null) {
            agent = (MessageAgent) ClassInstantiator.instantiateByClassName("/single/push", agentClassName);
            if (agent == null) {
                agent = new MessageAgent() {

                    @Override
                    public void init(Context context, String appId, MessageListener listener) {
                    }

                    @Override
                    public void register(TokenCallback callback) {

                    }

                    @Override
                    public String getToken() {
                        return null;
                    }

                    @Override
                    public MessageSdk getSdk() {
                        return null;
                    }

                    @Override
                    public void onAppStart(Activity activity) {

                    }
                };
            }
        }

        return agent;
    }

}
