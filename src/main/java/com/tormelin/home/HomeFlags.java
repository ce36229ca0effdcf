/*
 * Holds two int constants, TYPE_ONE = 1 and TYPE_TWO = 2.
 */
package com.tormelin.home;

public class HomeFlags {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

}
