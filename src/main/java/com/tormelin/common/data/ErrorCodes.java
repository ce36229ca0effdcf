/*
 * Package-private error codes inherited by RequestConstants; ERROR_MINUS_110_ALIAS repeats -110,
 * and TEN_MINUTES_MILLIS is 10 × 60 × 1000 = 600,000 ms.
 */
package com.tormelin.common.data;

interface ErrorCodes {
    int ERROR_MINUS_100 = -100;
    int ERROR_MINUS_101 = -101;
    int ERROR_MINUS_102 = -102;
    int ERROR_MINUS_103 = -103;
    int ERROR_MINUS_104 = -104;

    int ERROR_MINUS_108 = -108;
    int ERROR_MINUS_109 = -109;
    int ERROR_MINUS_110 = -110;

    int ERROR_MINUS_110_ALIAS = -110;
    int ERROR_2100 = 2100;
    int ERROR_2101 = 2101;
    int ERROR_2102 = 2102;
    int ERROR_2220 = 2220;


    long TEN_MINUTES_MILLIS = 10 * 60 * 1000;
}
