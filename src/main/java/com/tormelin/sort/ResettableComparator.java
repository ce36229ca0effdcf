/*
 * Adds reset to Comparator so a caller can clear state a comparator caches across compare calls,
 * such as looked-up times, before sorting again.
 */
package com.tormelin.sort;

import java.util.Comparator;

/**
 * 可重置状态的比较器
 */
public interface ResettableComparator<T> extends Comparator<T> {
    void reset();
}
