package com.tormelin.share;

/**
 * Hears which platform the user picked in a share or sign-in panel.
 */
public interface PlatformSelectListener {
    void onPlatformSelected(int platform);
}
