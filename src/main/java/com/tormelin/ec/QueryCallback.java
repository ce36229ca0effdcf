/*
 * Reports an order query: a QueryResult, or an error code and text.
 */
package com.tormelin.ec;

public interface QueryCallback {

    void onQuery(QueryResult result);

    void onError(int code, String extra);
}
