/*
 * FileScanListener calls this each time the scan progress changes.
 */
package com.tormelin.browser.filebrowser;

/**
 * 扫描进度回调
 */
public interface ScanCallback {
    void onProgress();
}
