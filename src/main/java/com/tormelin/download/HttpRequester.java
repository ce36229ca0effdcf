/*
 * Minimal HTTP contract returning response bodies as streams; the two method-name constants serve
 * as switch labels in HostFallbackRequester.dispatch.
 */
package com.tormelin.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

interface HttpRequester {

    String POST_METHOD = "Post";

    String GET_METHOD = "Get";

    InputStream post(String url, Map<String, String> headers, String contentType, byte[] body) throws IOException;

    InputStream get(String url, Map<String, String> headers) throws IOException;
}
