/*
 * Holds three public short fields, with no behaviour of its own.
 */
package com.tormelin.changdulib.parser.ndb.element;

public class NodeHeader {
    public short attribute;
    public short offset;
    public short position;
}
