package com.tormelin.common.data;

/**
 * An object that can be reset.
 */
public interface Resettable {

    /**
     * Called to return the object to its initial state.
     */
    void reset();
}
