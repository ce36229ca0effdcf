/*
 * Stand-in for Firebase's FirebaseInstanceId (g is getToken). There is no push service here, so
 * the app is never given a token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String g() {
        return null;
    }
}
