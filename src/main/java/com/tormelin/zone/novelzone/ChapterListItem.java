package com.tormelin.zone.novelzone;

/**
 * One row of the chapter list: the chapter, its state (0 nothing to show, 1 paid, 2 saved
 * on the device, 3 in a batch download) and the batch download progress.
 */
public class ChapterListItem {
    public ChapterItem chapter;
    public int state;
    public int progress;
}
