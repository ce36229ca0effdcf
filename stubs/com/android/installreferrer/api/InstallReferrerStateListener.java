/*
 * Stand-in for the Play Install Referrer library's state listener (a is
 * onInstallReferrerSetupFinished, b onInstallReferrerServiceDisconnected).
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void a(int responseCode);

    void b();
}
