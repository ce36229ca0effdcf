/*
 * Holds two public short fields, high and low, with no logic.
 */
package com.tormelin.changdulib.parser.ndb.element;

public class ShortPair {
    public short high;
    public short low;
}
