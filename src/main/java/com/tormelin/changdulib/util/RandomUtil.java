/*
 * Provides random ints in [0, maxInteger) and arbitrary longs from one static Random shared by all
 * calls.
 */
package com.tormelin.changdulib.util;

import java.util.Random;

/**
 * 随机数
 *
 */
public class RandomUtil {

    private static Random random = new Random();

    /**
     * 随机取得一个小于maxInteger的整数，包含0，但是不包括maxInteger
     */
    public static int randomInt(int maxInteger) {
        // maxInteger must be positive; otherwise nextInt throws IllegalArgumentException.
        return random.nextInt(maxInteger);
    }

    public static long randomLong() {
        return random.nextLong();
    }
}
