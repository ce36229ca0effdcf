/*
 * Process-wide counters for session count and duration plus the last recorded time and duration,
 * shared as mutable static fields.
 */
package com.tormelin;

public class Stats {
    public static long sessionCount = 0;
    public static long sessionDuration = 0;

    public static long lastTime;
    public static long lastDuration;
}
