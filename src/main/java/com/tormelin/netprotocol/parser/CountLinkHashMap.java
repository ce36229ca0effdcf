package com.tormelin.netprotocol.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LinkedHashMap that holds at most a fixed count of entries, dropping the oldest
 * one when a put goes over it.
 */
public class CountLinkHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;
	private static final int MAX_COUNT = 100;

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > MAX_COUNT;
	}
}
