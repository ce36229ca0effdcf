/*
 * Stand-in for Google Play services' AdvertisingIdClient. This device has no advertising id, so
 * the lookup fails as it does where the id is unavailable.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("advertising id unavailable");
    }

    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
