/*
 * Callback through which layers and renderers ask the host to redraw.
 */
package com.tormelin.pageswitch;

public interface RedrawListener {
    void onRedraw();
}
