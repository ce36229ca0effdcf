/*
 * Process-wide pool of reusable byte arrays. acquire and release synchronize on the single
 * instance, so threads can share it.
 */
package com.tormelin.changdulib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 读流用的字节缓冲池：release 还回来的缓冲下次 acquire 时复用。
 */
public class BufferPool {

	private static final int MAX_POOLED = 8;
	private static final BufferPool instance = new BufferPool();

	private final List<byte[]> pool = new ArrayList<byte[]>();

	public static BufferPool getInstance() {
		return instance;
	}

	/** 取一块不小于 size 的缓冲。 */
	public synchronized byte[] acquire(int size) {
		for (int i = 0; i < pool.size(); i++) {
			if (pool.get(i).length >= size) {
				// First fit, not best fit: with pooled arrays of 16384 then 4096 bytes,
				// acquire(1000) hands out the 16384 one, so callers must go by size, not
				// buffer.length.
				return pool.remove(i);
			}
		}
		return new byte[size];
	}

	public synchronized void release(byte[] buffer) {
		// At most MAX_POOLED arrays are kept; further ones are left to the garbage collector.
		if (buffer != null && pool.size() < MAX_POOLED) {
			pool.add(buffer);
		}
	}
}
