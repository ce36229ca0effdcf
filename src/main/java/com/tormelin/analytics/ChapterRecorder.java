/*
 * Persists up to six distinct chapter IDs in the default MMKV store under one key, loading them
 * when the lazily created singleton is built. When the set reaches six entries it logs a
 * six-chapter event.
 */
package com.tormelin.analytics;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.Set;

public class ChapterRecorder {

    private static String STORAGE_KEY = "chapter_record";
    private static ChapterRecorder instance;
    private Set<String> recordedChapters;
    private static int MAX_CHAPTERS = 6;

    private ChapterRecorder() {
        recordedChapters = MMKV.defaultMMKV().decodeStringSet(STORAGE_KEY, new HashSet<>());
    }

    public static ChapterRecorder getInstance() {
        if (instance == null) {
            synchronized (ChapterRecorder.class) {
                if (instance == null) {
                    instance = new ChapterRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Duplicates don't grow the set, and once six are stored later calls do nothing, so the event
     * fires at most once per stored set.
     */
    public void recordChapter(String chapterUUID) {
        if (recordedChapters.size() < MAX_CHAPTERS) {
            recordedChapters.add(chapterUUID);
            MMKV.defaultMMKV().encode(STORAGE_KEY, recordedChapters);

            if (recordedChapters.size() == MAX_CHAPTERS) {
                //  阅读第六章事件
                AnalyticsRegistry.getAnalytics().logEvent(EventNameHolder.EventNames.CHAPTER_COUNT_SIX);
            }
        }
    }
}
