/*
 * Supplies new instances of T on demand; DrawablePulloverHolder uses one to build its single
 * pullover.
 */
package com.tormelin.common.data;

public interface Factory<T> {

    public T create();

}
