/*
 * Mutable pixel width and height, shared by reference between ReaderView and renderers.
 */
package com.tormelin.pageswitch;

public class ViewSize {
    public int width;
    public int height;
    public int[] pixels;
}
