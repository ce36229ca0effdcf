/*
 * Shared int constants; NO_PRIORITY is the default priority and MAX_PRIORITY is the largest int.
 */
package com.tormelin.common.executor;

public interface PriorityConstants {
    final static int NO_PRIORITY = 0;
    final static int MAX_PRIORITY = Integer.MAX_VALUE;
    final static int TYPE_ONE = 1;
    final static int TYPE_TWO = 2;


    final static int LEVEL_ONE = 1;
    final static int LEVEL_TWO = 2;
}
