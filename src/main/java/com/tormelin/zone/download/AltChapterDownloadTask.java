/*
 * Variant of ChapterDownloadTask that starts with auto-advance and downloading both turned off,
 * and turns each back on only when the channel name or base URL it is later given is empty or
 * lacks "qt".
 */
package com.tormelin.zone.download;

import android.text.TextUtils;

public class AltChapterDownloadTask extends ChapterDownloadTask {

    public AltChapterDownloadTask(String url, String title) {
        super(url, title);
        setAutoAdvance(false);
        setAllowDownload(false);
    }

    @Override
    public void setChannelName(String source) {
        super.setChannelName(source);
        if (TextUtils.isEmpty(source) || !source.contains("qt"))
            setAllowDownload(true);
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        super.setBaseUrl(baseUrl);
        if (TextUtils.isEmpty(baseUrl) || !baseUrl.contains("qt"))
            setAutoAdvance(true);
    }
}
