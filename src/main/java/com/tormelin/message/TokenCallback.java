/*
 * Receives the registration result; MessageAgentImpl.register passes an empty token on failure.
 */
package com.tormelin.message;

public interface TokenCallback {
    void onSuccess(String pushToken);

    void onFailure(String code, String message);
}
