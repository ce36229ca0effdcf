package com.tormelin.common.data;

/**
 * Interface defines whether the operation is cancelled.
 */
public interface Cancellable {

    /**
     * The operation is cancelled or not.
     *
     * @return true if the operation is cancelled, false otherwise.
     */
    boolean isCancelled();
}
