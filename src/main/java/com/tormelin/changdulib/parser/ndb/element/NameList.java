/*
 * An ArrayList whose elements are treated as NameEntry objects, with lookup and removal by name.
 */
package com.tormelin.changdulib.parser.ndb.element;

import java.util.ArrayList;

public class NameList extends ArrayList<Object> {
    public int indexOfName(String name) {
        NameEntry entry;
        // Returns the first match; every element is cast to NameEntry, so any other type throws
        // ClassCastException, while null elements are skipped.
        for (int i = 0; i < this.size(); i++) {
            entry = (NameEntry) get(i);
            if (entry != null) {
                // Reference equality lets a null name match an entry whose name is null.
                if (entry.getName() == name || (name != null && name.equals(entry.getName()))) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void clear() {

        for (int i = 0; i < this.size(); i++) {
            NameEntry entry = (NameEntry) get(i);
        }
        super.clear();
    }

    /**
     * Removes only the first entry with that name, and does nothing when none matches.
     */
    public void removeByName(String name) {
        int i = indexOfName(name);
        if (i != -1) {
            remove(i);
        }
    }
}
