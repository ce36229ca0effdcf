/*
 * Builds AsyncTasks that run search-word database work off the main thread and report back through
 * a ResultListener as a WordResult tagged with a code. The tasks are inner classes that share the
 * factory's two DAOs, which are taken from DatabaseManager when the factory is constructed. Each
 * task delivers its result in onPostExecute only while its listener is still set. One task deletes
 * history entries, one saves them, one queries them, one loads hot words through HotWordManager,
 * and one pages local search results.
 */
package com.tormelin.zone.thirdpart;

import android.os.AsyncTask;

import com.tormelin.database.DatabaseManager;
import com.tormelin.database.SearchHistoryDao;
import com.tormelin.database.SearchLocalDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordTaskFactory {

    /**
     * Search history DAO used by the delete, save and query tasks.
     */
    private SearchHistoryDao wordStore;

    /**
     * Local search DAO used only by SearchTask.
     */
    private SearchLocalDao searchStore;

    public WordTaskFactory() {
        this.wordStore = DatabaseManager.getSearchHistoryDao();
        this.searchStore = DatabaseManager.getSearchLocalDao();
    }

    public SegmentTask createSegmentTask(ResultListener listener) {
        return new SegmentTask(listener);
    }

    public HotWordTask createHotWordTask(ResultListener listener) {
        return new HotWordTask(listener);
    }

    public SearchTask createSearchTask(ResultListener listener) {
        return new SearchTask(listener);
    }

    public SplitTask createSplitTask(ResultListener listener) {
        return new SplitTask(listener);
    }

    public CountTask createCountTask(ResultListener listener) {
        return new CountTask(listener);
    }

    /**
     * Pairs a CODE_ constant naming which task produced it with that task's word array, which may
     * be null.
     */
    public static class WordResult {

        public static final int CODE_SPLIT = 0;

        public static final int CODE_COUNT = 1;

        public static final int CODE_SEGMENT = 2;

        public static final int CODE_FAILED = 3;

        public static final int CODE_HOT_WORDS = 4;

        public static final int CODE_SEARCH = 5;

        public static final int CODE_OTHER = 6;

        private int code;

        private String[] words;

        public WordResult(int code, String[] words) {
            this.code = code;
            this.words = words;
        }

        public String[] getWords() {
            return words;
        }

        public int getCode() {
            return code;
        }

        public void setWords(String[] words) {
            this.words = words;
        }

        public void setCode(int code) {
            this.code = code;
        }

    }

    public interface ResultListener {
        void onResult(WordResult result);
    }

    /**
     * Deletes search history. Each argument is deleted by content, and with no arguments the whole
     * history is cleared.
     */
    public class SegmentTask extends AsyncTask<String, Long, String[]> {

        private ResultListener listener;

        public SegmentTask(ResultListener listener) {
            this.listener = listener;
        }

        /**
         * Call this when the receiver goes away; the background work still runs, but its result is
         * then dropped.
         */
        public void clearListener() {
            listener = null;
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] result = null;
            if (params != null && params.length > 0) {
                // The result keeps argument positions: slot i holds params[i] only if that delete
                // removed a row, otherwise null. Deleting "a" and "b" where only "b" exists gives
                // [null, "b"].
                result = new String[params.length];
                int i = 0;
                for (String sub : params) {
                    if (wordStore.deleteByContent(sub) > 0) {
                        result[i] = sub;
                    }
                    i++;
                }
            } else {
                // The result stays null after deleteAll, so the listener receives CODE_FAILED with
                // null words.
                wordStore.deleteAll();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (listener != null) {
                if (result == null) {
                    listener.onResult(new WordResult(WordResult.CODE_FAILED, null));
                } else {
                    listener.onResult(new WordResult(WordResult.CODE_SEGMENT, result));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Saves each argument into the search history and reports the outcome under CODE_COUNT.
     */
    public class CountTask extends AsyncTask<String, Long, String[]> {

        private ResultListener listener;

        public CountTask(ResultListener l) {
            listener = l;
        }

        public void clearListener() {
            listener = null;
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] result = null;
            if (params != null && params.length > 0) {
                // Same positional layout as SegmentTask: slot i is params[i] when save affected a
                // row, else null. With no arguments the result is null, still reported as
                // CODE_COUNT.
                result = new String[params.length];
                int i = 0;
                for (String tip : params) {
                    int effect = wordStore.save(tip);
                    if (effect > 0) {
                        result[i] = tip;
                    }
                    i++;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (listener != null) {
                WordResult wordResult = new WordResult(WordResult.CODE_COUNT, result);
                listener.onResult(wordResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Queries the search history for each argument and merges the matches; with no arguments it
     * runs one query with a null key.
     */
    public class SplitTask extends AsyncTask<String, Long, String[]> {

        private ResultListener listener;

        public SplitTask(ResultListener l) {
            listener = l;
        }

        public void clearListener() {
            listener = null;
        }

        @Override
        protected String[] doInBackground(String... params) {
            String[] result = null;
            if (params != null && params.length > 0) {
                List<String> allTips = new ArrayList<String>();
                int len = 0;
                for (String tip : params) {
                    String[] tips = wordStore.queryContents(tip);
                    if (tips != null && tips.length > 0) {
                        // Each batch is inserted at the front, so matches for later arguments come
                        // first. "a" giving [a1, a2] and then "b" giving [b1] ends as [b1, a1,
                        // a2].
                        allTips.addAll(0, Arrays.asList(tips));
                        len += tips.length;
                    }
                }

                // len always equals allTips.size(), so toArray fills the array exactly. With no
                // matches the result is an empty array, not null.
                result = new String[len];
                if (len > 0) {
                    allTips.toArray(result);
                }
            } else {
                result = wordStore.queryContents(null);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (listener != null) {
                WordResult wordResult = new WordResult(WordResult.CODE_SPLIT, result);
                listener.onResult(wordResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Ignores its arguments and returns HotWordManager.getHotWords(), which may download the hot
     * word file first; that is why it runs in the background.
     */
    public class HotWordTask extends AsyncTask<String, Long, String[]> {

        private ResultListener listener;

        public HotWordTask(ResultListener l) {
            listener = l;
        }

        public void clearListener() {
            listener = null;
        }

        @Override
        protected String[] doInBackground(String... params) {
            return HotWordManager.getHotWords();
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (listener != null) {
                WordResult wordResult = new WordResult(WordResult.CODE_HOT_WORDS, result);
                listener.onResult(wordResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public class SearchTask extends AsyncTask<String, Integer, String[]> {

        private ResultListener listener;

        public SearchTask(ResultListener l) {
            listener = l;
        }

        public void clearListener() {
            listener = null;
        }

        @Override
        protected String[] doInBackground(String... params) {
            // params[0] is the search key and params[1] the page number as a decimal string. The
            // key defaults to null and the page to 0, and a non-numeric page string makes
            // Integer.valueOf throw NumberFormatException.
            int page = 0;
            String key = null;
            if (params != null) {
                if (params.length > 0) {
                    key = params[0];
                }
                if (params.length > 1) {
                    page = Integer.valueOf(params[1]);
                }
            }

            // Passes HotWordManager.MAX_COUNT, 10, as the page size argument.
            return searchStore.getPage(key, page, HotWordManager.MAX_COUNT);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (listener != null) {
                WordResult wordResult = new WordResult(WordResult.CODE_SEARCH, result);
                listener.onResult(wordResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
