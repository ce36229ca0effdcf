/*
 * Declares the constant key string for a search keyword.
 */
package com.tormelin.zone.search;

public interface SearchConstants
{
    public static final String KEYWORD_KEY = "keyword";
}
