/*
 * Stand-in for Google Play services' GoogleApiAvailability (shrunk name f_2; getInstance is u,
 * isGooglePlayServicesAvailable is j). The stand-in services are present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    public static f_2 u() {
        return INSTANCE;
    }

    public int j(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
