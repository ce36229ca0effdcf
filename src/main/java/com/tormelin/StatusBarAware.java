package com.tormelin;

/**
 * A window whose dimming (alpha over the content and status bar) can be set from outside.
 */
public interface StatusBarAware {
    void setAlpha(int alpha);
}
