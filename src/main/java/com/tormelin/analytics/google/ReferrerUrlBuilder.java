package com.tormelin.analytics.google;

import android.net.Uri;

/**
 * The install referrer as the app reports it: the referrer text with where it came from and, when
 * the Play Store gave them, the click and install details as query parameters.
 */
public class ReferrerUrlBuilder {
    private final Uri.Builder builder = new Uri.Builder();
    private final String referrer;

    public ReferrerUrlBuilder(String referrer, String source) {
        this.referrer = referrer == null ? "" : referrer;
        builder.appendQueryParameter("source", source);
    }

    public ReferrerUrlBuilder(String referrer, long clickTime, long installTime, long clickServerTime,
                              long installServerTime, String installVersion, boolean instantExperience, String source) {
        this(referrer, source);
        builder.appendQueryParameter("click_time", String.valueOf(clickTime))
                .appendQueryParameter("install_time", String.valueOf(installTime))
                .appendQueryParameter("click_server_time", String.valueOf(clickServerTime))
                .appendQueryParameter("install_server_time", String.valueOf(installServerTime))
                .appendQueryParameter("install_version", installVersion)
                .appendQueryParameter("instant_experience", String.valueOf(instantExperience));
    }

    public String build() {
        String query = builder.build().getEncodedQuery();
        return referrer.isEmpty() ? query : referrer + "&" + query;
    }
}
