/*
 * Reports a first-launch state change and completion to whoever registers.
 */
package com.tormelin.common.guide;

public interface GuideCallback {

    void onStateChanged(boolean firstLaunch);

    void onComplete();
}
