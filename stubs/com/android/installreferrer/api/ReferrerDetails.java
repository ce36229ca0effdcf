/*
 * Stand-in for the Play Install Referrer library's ReferrerDetails (shrunk names: d referrer url,
 * f click time, b install time, g click server time, c install server time, a instant experience,
 * e install version).
 */
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String referrer;
    private final long clickTime;
    private final long installTime;
    private final long clickServerTime;
    private final long installServerTime;
    private final boolean instantExperience;
    private final String installVersion;

    public ReferrerDetails(String referrer, long clickTime, long installTime, long clickServerTime,
                           long installServerTime, boolean instantExperience, String installVersion) {
        this.referrer = referrer;
        this.clickTime = clickTime;
        this.installTime = installTime;
        this.clickServerTime = clickServerTime;
        this.installServerTime = installServerTime;
        this.instantExperience = instantExperience;
        this.installVersion = installVersion;
    }

    public String d() {
        return referrer;
    }

    public long f() {
        return clickTime;
    }

    public long b() {
        return installTime;
    }

    public long g() {
        return clickServerTime;
    }

    public long c() {
        return installServerTime;
    }

    public boolean a() {
        return instantExperience;
    }

    public String e() {
        return installVersion;
    }
}
