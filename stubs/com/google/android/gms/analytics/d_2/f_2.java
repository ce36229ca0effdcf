/*
 * Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (shrunk d_2.f_2; d is build).
 */
package com.google.android.gms.analytics.d_2;

import java.util.HashMap;
import java.util.Map;

public class f_2 {
    public Map<String, String> d() {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "screenview");
        return hit;
    }
}
