/*
 * Bounded history of ReadPosition values with a 1-based cursor: the entry at the cursor is
 * pages.get(index - 1), and index == size means the newest entry. previous and next move the
 * cursor and return the entry they land on. The changed flag stays set after a push until the
 * caller resets it.
 */
package com.tormelin.bookread.text;

import java.util.LinkedList;

public class PageHistory {
    private static final int MAX_SIZE = 50;
    private LinkedList<ReadPosition> pages = null;
    private int index = 0;
    private boolean changed = false;

    public PageHistory() {
        this.pages = new LinkedList<>();
    }

    public synchronized void push(ReadPosition position) {
        // Below 50 entries, index grows with each add. At 50 the oldest entry is dropped and index
        // stays put, so a cursor at the end stays at the end.
        if (pages.size() < MAX_SIZE) {
            index++;
            pages.add(position);
            changed = true;
        } else {
            pages.remove();
            pages.add(position);
            changed = true;
        }
    }

    public void pushAndMoveToEnd(ReadPosition position) {
        moveToEnd();
        push(position);
    }

    public void clear() {
        pages.clear();
        index = 0;
    }

    public ReadPosition current() {
        if (pages.size() > 0) {
            return pages.getLast();
        }
        return null;
    }

    public boolean hasNext() {
        int size = pages.size();
        return (size > 1) && (index > 0) && (index < size);
    }

    public boolean hasPrevious() {
        int size = pages.size();
        return (size > 1) && (index > 1) && (index <= size);
    }

    public boolean isChanged() {
        return changed;
    }


    public boolean isEmpty() {
        return pages.isEmpty();
    }

    public void moveToEnd() {
        index = pages.size();
    }

    public ReadPosition next() {
        int size = pages.size();
        if ((size > 1) && (index < size))
            return pages.get(index++);
        return null;
    }

    public ReadPosition previous() {
        // Example: index 4 becomes 3 and the call returns pages.get(2).
        if ((pages.size() > 1) && (index > 1))
            return pages.get(--index - 1);
        return null;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void stepBack() {
        --index;
    }

    public void trimLast() {
        int size = pages.size();
        if ((size > 0) && (index == size)) {
            --index;
            pages.remove(--size);
        }
    }
}
