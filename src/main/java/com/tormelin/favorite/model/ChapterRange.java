/*
 * Holds one chapter's index, start and end times, level and label as plain mutable fields with
 * paired getters and setters. No setter checks ordering or range, so a start after its end, or any
 * level value, is stored unchanged.
 */
package com.tormelin.favorite.model;

public class ChapterRange {
    private int chapterIndex;
    private long startTime;
    private long endTime;
    private int level;
    private String label;

    public int getLevel() {
        return level;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLabel() {
        return label;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
