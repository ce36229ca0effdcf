/*
 * Keeps a set of bought chapter ids for each book id in a static map. Each entry is stamped when
 * it is created and stays valid for four hours. Before doing anything else, each method compares
 * the remembered session with UserSession.getUser() by reference. When they differ, it empties the
 * map and remembers the new session, so one user's ids are dropped when another user appears.
 */
package com.tormelin.payment;

import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 已购章节缓存，用户切换时清空，条目4小时后失效
 */
public class PurchaseCache {

    private static UserSession2 cachedSession = UserSession.getUser();
    private static HashMap<String, CacheEntry> cacheMap = new HashMap<>(0);

    public static class CacheEntry {
        public Set<String> ids;
        public long timestamp;

        public CacheEntry(Set<String> id) {
            this.timestamp = System.currentTimeMillis();
            this.ids = id;
        }

        public Set<String> getIds() {
            return ids;
        }

        public boolean isValid() {
            // 240 * 60 * 1000 = 14,400,000 ms, which is four hours; an entry exactly that old
            // still counts as valid.
            return System.currentTimeMillis() - this.timestamp <= 240 * 60 * 1000L;
        }
    }

    public static Set<String> getCachedIds(String bookId) {
        if (cachedSession == null && UserSession.getUser() != null
                || cachedSession != null && cachedSession != UserSession.getUser()) {
            cacheMap.clear();
            cachedSession = UserSession.getUser();
        }

        CacheEntry entry = cacheMap.get(bookId);
        if (entry != null && entry.isValid()) {
            return entry.getIds();
        }
        return null;
    }

    public static boolean hasValidCache(String bookId) {
        if (cachedSession == null && UserSession.getUser() != null
                || cachedSession != null && cachedSession != UserSession.getUser()) {
            cacheMap.clear();
            cachedSession = UserSession.getUser();
        }

        boolean res = false;
        CacheEntry entry = cacheMap.get(bookId);
        if (entry != null) {
            res = entry.isValid();
        } else {
            // A missing book gets an empty entry stamped now, so this call returns false once and
            // later calls within four hours see a valid empty set.
            entry = new CacheEntry(new HashSet<String>());
            cacheMap.put(bookId, entry);
        }
        return res;
    }

    public static void removeCache(String bookId) {
        if (cachedSession == null && UserSession.getUser() != null
                || cachedSession != null && cachedSession != UserSession.getUser()) {
            cacheMap.clear();
            cachedSession = UserSession.getUser();
        }
        cacheMap.remove(bookId);
    }

    public static void putCache(String bookId, Set<String> ids, boolean overwrite) {
        // && binds tighter than ||, so overwrite only stops the reset when no session was
        // remembered; a switch between two different sessions still clears the map.
        if (!overwrite && cachedSession == null && UserSession.getUser() != null
                || cachedSession != null && cachedSession != UserSession.getUser()) {
            cacheMap.clear();
            cachedSession = UserSession.getUser();
        }
        CacheEntry entry = new CacheEntry(ids);
        cacheMap.put(bookId, entry);
    }
}
