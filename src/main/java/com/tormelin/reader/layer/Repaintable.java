/*
 * Anything that can be asked to invalidate and repaint itself.
 */
package com.tormelin.reader.layer;

public interface Repaintable {

    void invalidate();
}
