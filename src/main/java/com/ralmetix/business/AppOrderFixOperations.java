/*
 * Implements the order-fix operations by forwarding close and fix to PayAgentRegistry's closeAll
 * and fixAll; the context is ignored.
 */
package com.ralmetix.business;

import android.content.Context;

import com.ralmetix.app.PayAgentRegistry;

public class AppOrderFixOperations implements OrderFixOperations {
    public AppOrderFixOperations(Context context) {
    }

    @Override
    public void close() {
        PayAgentRegistry.closeAll();
    }

    @Override
    public void fix() {
        PayAgentRegistry.fixAll();
    }
}
