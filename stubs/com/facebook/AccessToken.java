/*
 * Stand-in for the Facebook SDK's AccessToken (shrunk names: s token, t user id, x isExpired).
 * No one can sign in to Facebook here, so there is never a current token.
 */
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String s() {
        return token;
    }

    public String t() {
        return userId;
    }

    public boolean x() {
        return System.currentTimeMillis() >= expires;
    }
}
