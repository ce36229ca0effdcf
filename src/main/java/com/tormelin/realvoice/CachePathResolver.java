/*
 * Maps a media URL to the local path where its cached copy is kept.
 */
package com.tormelin.realvoice;

public interface CachePathResolver {
    String resolve(String url);
}
