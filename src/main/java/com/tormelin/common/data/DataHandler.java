/*
 * A data pull handler that always uses the shared NdDataPolicy to decode and cache results, either
 * on a given Looper or with the parent's default.
 */
package com.tormelin.common.data;

import android.os.Looper;

public class DataHandler extends DataPullHandler {

    /**
     * One policy instance is shared by every DataHandler built through these constructors.
     */
    public static final NdDataPolicy DEFAULT_POLICY = new NdDataPolicy<>();

	public DataHandler() {
        super(DEFAULT_POLICY);
    }

	public DataHandler(Looper looper) {
        super(looper, DEFAULT_POLICY);
    }
}
