/*
 * Marker type for the holders that the layout item creators build and bind.
 */
package com.tormelin.zone.adapter.creator;

public interface ViewHolder {
}
