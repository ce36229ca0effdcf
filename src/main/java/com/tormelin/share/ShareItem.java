/*
 * Holds one share or auth entry: a key plus the resource ids ShareItemAdapter draws.
 */
package com.tormelin.share;

class ShareItem {
    public int key;
    public int labelRes;
    public int iconRes;
    public int backgroundRes;
    public int textColorRes;
    public boolean showLastTime;
}
