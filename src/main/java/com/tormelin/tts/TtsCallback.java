/*
 * Receiver a TtsEngine speak call is given: begin, end, pause and resume notices plus data, events
 * and text ranges.
 */
package com.tormelin.tts;

public interface TtsCallback {
    public void onBegin();

    public void onEnd();

    public void onData(final DownloadCallback dc);

    public void onEvent(final int iEvent, final int iBegin, final int iEnd, final String szPlain);

    public void onRange(final int iBegin, final int iEnd, final int kind);

    public void onPause();

    public void onResume();
}
