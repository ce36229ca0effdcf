/*
 * Chooses a memory cache limit in bytes from the VM's maximum heap in MB: 15 MB at 512 or more, 10
 * MB at 256 or more, 5 MB above 128, otherwise 0.
 */
package com.tormelin.component.webviewcache.util;

public class MemoryCacheSize {

    public static int getMaxCacheSize() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / (1024L * 1024L));
        if (maxMemory >= 512) {
            return 15 * 1024 * 1024;
        } else if (maxMemory >= 256) {
            return 10 * 1024 * 1024;
        } else if (maxMemory > 128) {
            return 5 * 1024 * 1024;
        } else {
            return 0;
        }
    }
}
