/*
 * Manages search words. Hot words come from an XML file in writable storage, which is downloaded
 * again when the network is up and the file is missing, empty or older than a configurable
 * interval. The file is then parsed into a static array held in memory. The last fetch time, the
 * interval and the config version live in the keyword_setting SharedPreferences, which
 * isCacheExpired, markFetched and updateConfig share. Search history and local search counts go
 * through DAOs from DatabaseManager, and exceptions are logged and turned into null or 0.
 */
package com.tormelin.zone.thirdpart;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ResultMessage2;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.SearchHistoryDao;
import com.tormelin.database.SearchLocalDao;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HotWordManager {
    private static final String POP_WORDS_PATH = "temp/pop_words.xml";
    // 缓存的热搜词
    private static String[] cachedHotWords;

    private static Map<String, String[]> wordCache;

    public static final String RESULT_CODE_PATH = "resultState/code";

    public static final String DATA_TAG = "data";

    public static final String KEYWORD_TAG = "keyword";

    public static final String ITEM_TAG = "item";

    public static final String NAME_TAG = "name";

    public static final String ZERO = "0";

    public HotWordManager() {

    }

    /**
     * Page size passed by WordTaskFactory.SearchTask.
     */
    public static final int MAX_COUNT = 10;

    private static final String PREFS_NAME = "keyword_setting";

    private static final String KEY_LAST_TIME = "last_time";

    private static final String KEY_INTERVAL = "interval";

    private static final String KEY_VERSION = "version";

    /**
     * Default refresh interval in milliseconds; updateConfig replaces it with a value given in
     * hours.
     */
    private static final long DEFAULT_INTERVAL = 24 * 60 * 60 * 1000l;// 24 hours

    /**
     * A null list, or a null or empty array, leaves the list unchanged.
     */
    public static void appendAll(List<String> all, String[] arr) {
        if (all != null && arr != null && arr.length > 0)
            all.addAll(Arrays.asList(arr));
    }

    /**
     * Drops the in-memory hot words, so the next getHotWords parses the file again.
     */
    public static void clearCache() {
        if (cachedHotWords != null)
            cachedHotWords = null;
        if (wordCache != null) {
            wordCache.clear();
            wordCache = null;
        }
    }

    /**
     * Queries history contents matching phrase; any exception is logged and null is returned.
     */
    public static String[] segmentWords(String phrase) {
        String[] result = null;
        SearchHistoryDao store = DatabaseManager.getSearchHistoryDao();

        try {
            result = store.queryContents(phrase);
        } catch (Exception ignore) {
            Logger.error(ignore);
        }

        return result;
    }

    public static String[] getHotWords() {

        // The second check inside the class lock lets a thread that waited for the lock skip the
        // work if the thread before it already filled the cache.
        if (needsRefresh()) {
            synchronized (HotWordManager.class) {
                if (needsRefresh()) {
                    File file = getCacheFile();
                    // getCacheFile may download first, so these bytes come from whatever file is
                    // present after that attempt.
                    byte[] fileBytes = FileUtils.readFileBytes(file);

                    ProtocolData.GetHotWordResponse hotResponse = ProtocolData.getInstance().new GetHotWordResponse(
                            fileBytes);
                    // When the response has no items, the previous cachedHotWords is kept, so the
                    // result can still be null.
                    if (hotResponse.items != null && hotResponse.items.size() > 0) {
                        cachedHotWords = new String[hotResponse.items.size()];

                        int i = 0;
                        for (String tip : hotResponse.items) {
                            cachedHotWords[i] = tip;
                            i++;
                        }
                    }
                }
            }
        }

        return cachedHotWords;
    }

    /**
     * Downloads first if needed, then returns the file. An exception from the refresh is logged and
     * the existing file is still returned; one from the path lookup leaves the result null.
     */
    private static File getCacheFile() {
        File file = null;
        try {
            file = new File(StorageUtils.getWritablePath(POP_WORDS_PATH));
            refreshHotWords();

            if (file.exists() && file.length() == 0) {
                // 缓存文件没有被更新
            }

        } catch (Exception ex) {
            Logger.debug(ex);
        }
        return file;
    }

    /**
     * Counts matching local search entries; on any exception it returns 0.
     */
    public static int lookupWordCount(String tip) {
        int result = 0;
        try {
            SearchLocalDao commentDao = DatabaseManager.getSearchLocalDao();
            result = commentDao.count(tip, true);
        } catch (Exception ex) {
            Logger.debug(ex);
        }
        return result;
    }

    /**
     * Downloads only when online and the file is missing, empty or expired. markFetched runs only
     * when the fetch returns code 0, so a failed download leaves the cache counted as expired and
     * it is retried on the next call.
     */
    private static void refreshHotWords() {
        File file = new File(StorageUtils.getWritablePath(POP_WORDS_PATH));
        if (DownloadHelper.isNetworkConnected()) {
            // 缓存文件不存在、为空或已过期
            if (!file.exists() || file.length() <= 0 || isCacheExpired()) {
                String url = new NetWriter().url(50031);
                // The response is written straight to the same cache path that getCacheFile reads.
                ResultMessage2 result = DownloadHelper.getGetDownloader().fetchMessage(url, StorageUtils.getWritablePath(POP_WORDS_PATH), true, -1);
                if (result != null && result.getCode() == 0) {
                    markFetched();
                }
            }
        }
    }

    // 保存搜索词
    public static int countWords(String tip) {
        int result = 0;
        SearchHistoryDao commentDao = DatabaseManager.getSearchHistoryDao();
        try {
            result = commentDao.save(tip);
        } catch (Exception ex) {
            Logger.debug(ex);
        } finally {
            commentDao.close();
        }

        return result;
    }

    /**
     * True when no words are cached yet or the interval since the last successful fetch has
     * passed.
     */
    public static boolean needsRefresh() {
        return cachedHotWords == null || isCacheExpired();
    }

    /**
     * With no recorded fetch, lastTime is 0, so the cache counts as expired at once. With the
     * default interval, a fetch 23 hours ago is still fresh, and one exactly 24 hours ago is
     * expired because the test is >=.
     */
    public static boolean isCacheExpired() {
        SharedPreferences mPrefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long lastTime = mPrefs.getLong(KEY_LAST_TIME, 0);
        long interval = mPrefs.getLong(KEY_INTERVAL, DEFAULT_INTERVAL);

        long now = System.currentTimeMillis();

        return (now - lastTime) >= interval;
    }

    /**
     * Applies only when version is greater than the stored one, which defaults to 1. interval is
     * in hours: "12" gives 12*60*60*1000 = 43,200,000 ms, and a non-numeric string falls back to
     * 24 hours. After committing, it downloads again if the file is missing, empty or now expired.
     */
    public static void updateConfig(String interval, float version) {
        SharedPreferences mPrefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        float oldVersion = mPrefs.getFloat(KEY_VERSION, 1);
        if (version > oldVersion) {
            long vInterval = DEFAULT_INTERVAL;
            try {
                vInterval = Long.parseLong(interval) * 60 * 60 * 1000;
            } catch (Exception e) {
                Logger.debug(e);
            }

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong(KEY_INTERVAL, vInterval);
            editor.putFloat(KEY_VERSION, version);
            editor.commit();

            refreshHotWords();
        }
    }

    /**
     * Records now as the last successful fetch, which restarts the expiry interval.
     */
    public static void markFetched() {
        SharedPreferences mPrefs = ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(KEY_LAST_TIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns null rather than an empty array for a null or empty list.
     */
    public String[] toStringArray(List<String> alltips) {
        if (alltips != null && alltips.size() > 0)
            return alltips.toArray(new String[alltips.size()]);
        else
            return null;
    }
}
