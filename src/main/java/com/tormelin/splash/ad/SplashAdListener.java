package com.tormelin.splash.ad;

/**
 * Events of a splash ad from an ad network. Each has nothing to do by default, so a screen
 * overrides only the events it follows.
 */
public abstract class SplashAdListener {

    public void onError(int code) {
    }

    public void onJump() {
    }

    public void onShown() {
    }

    public void onDismiss() {
    }

    public void onCountdown(long millisUntilFinished) {
    }
}
