/*
 * Holds the latest scan progress, meaning the directory being scanned and the count of files
 * found, and calls the ScanCallback after each update so the callback can read the getters.
 */
package com.tormelin.browser.filebrowser;

/**
 * 记录扫描进度(当前目录、找到的文件数)并通知ScanCallback
 */
public class FileScanListener {

    private final ScanCallback callback;
    /**
     * These fields are volatile so that a read from another thread sees the latest write.
     */
    private volatile String currentPath;
    private volatile int foundCount;
    private volatile boolean scanning;

    public FileScanListener(ScanCallback callback) {
        this.callback = callback;
    }

    public void onScanDirectory(String path) {
        currentPath = path;
        scanning = true;
        callback.onProgress();
    }

    public void onFileFound(int count) {
        foundCount = count;
        scanning = false;
        callback.onProgress();
    }

    public boolean isScanning() {
        return scanning;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public int getFoundCount() {
        return foundCount;
    }
}
