/*
 * A name paired with an integer index; the index can be set only through the two-argument
 * constructor, and toString returns the name, which may be null.
 */
package com.tormelin.changdulib.parser.ndb.element;

public class NameEntry {
    private int index;
    private String name;

    public NameEntry() {
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public NameEntry(String name, int index) {
        setName(name);
        this.index = index;
    }

}
