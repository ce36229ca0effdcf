/*
 * Process-wide, in-memory map from book id to FavoriteEntry, filled from the shelf database.
 * load() rebuilds the map and records whether the database reported success. release() empties it,
 * and the timestamp getters answer from it without touching the database.
 */
package com.tormelin.favorite;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.database.DatabaseManager;

import java.util.HashMap;

public class FavoriteCache {
	private static FavoriteCache instance = null;

	private HashMap<String, FavoriteEntry> cacheMap = null;

	private boolean loaded = false;

	private FavoriteCache() {

	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static FavoriteCache getInstance() {
		if (instance == null) {
			instance = new FavoriteCache();
		}
		return instance;
	}

	/**
	 * The map is created on the first load and reused afterwards. It is cleared before refilling,
	 * so entries removed from the database do not linger. When loading throws, the map is left
	 * empty and loaded is false.
	 */
	public void load() {
		if (cacheMap == null) {
			cacheMap = new HashMap<String, FavoriteEntry>();
		}
		cacheMap.clear();

		try {
			loaded = DatabaseManager.getShelfDatabase().loadHistoryMap(cacheMap);
		} catch (Exception e) {
			Logger.logError(e);
			cacheMap.clear();
			loaded = false;
		}
	}

	/**
	 * Keeps the map object but empties it. Later lookups then return -1 for any non-empty id
	 * instead of cached times.
	 */
	public void release() {
		if (cacheMap != null) {
			cacheMap.clear();
		}

		loaded = false;
	}

	/**
	 * Needs load() to have run at least once, because cacheMap is created there. Returns 0 for a
	 * null or empty id, -1 for an id not in the map, and otherwise the stored timestamp.
	 */
	public long getTime(String bookId) {

		if (TextUtils.isEmpty(bookId)) {
			return 0;
		}
		FavoriteEntry entry = cacheMap.get(bookId);
		if (entry != null) {
			return entry.timestamp;
		}
		return -1;
	}

	/**
	 * Gives the same results as getTime: 0 for an empty id, -1 when the id is absent, otherwise
	 * the entry's timestamp.
	 */
	public long getTimeOrDefault(String bookId) {
		if (TextUtils.isEmpty(bookId)) {
			return 0;
		}

		FavoriteEntry entry = cacheMap.get(bookId);
		if (entry != null) {
			return entry.timestamp;
		}
		return -1;
	}

	public boolean isLoaded() {
		return loaded;
	}
}
