/*
 * Receives the result of an authorization request; each call carries the network id and the type.
 */
package com.tormelin.share;

import java.util.Map;

/** 授权回调。 */
public interface AuthCallback {
    void onError(int networkId, int type, Throwable throwable);

    void onComplete(int networkId, int type, Map<String, String> map);

    void onCancel(int networkId, int type);
}
