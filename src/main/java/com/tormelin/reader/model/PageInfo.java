/*
 * Describes one page: index, identity, source location, load state, pixel size and position.
 */
package com.tormelin.reader.model;

public interface PageInfo {

    int getIndex();
    String getId();
    String getUrl();
    String getName();
    String getFilePath();
    boolean isLoaded();

    int getWidth();
    int getHeight();

    long getPosition();
}
