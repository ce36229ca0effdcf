/*
 * Stand-in for Firebase's FirebaseInstanceId (g is getToken). There is no push service here: it
 * hands out a token of its own making, one per run of the app, so the app registers it with its
 * server (41003); no message ever arrives through it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String g() {
        return token;
    }
}
