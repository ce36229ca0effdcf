/*
 * Callbacks a guide step uses to report starting and finishing.
 */
package com.tormelin.common.guide;

public interface GuideStepListener {

    void onStart();

    void onComplete();
}
