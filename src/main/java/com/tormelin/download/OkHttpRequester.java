/*
 * Implements HttpRequester with OkHttp: each call builds a Request, runs it synchronously on the
 * shared SecureHttpClient client, and returns the body stream on success or throws
 * ConnectException carrying status, message and URL otherwise.
 */
package com.tormelin.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpRequester implements HttpRequester {

    public static final String TAG = "OkHttpRequest";

    private Request buildGetRequest(String url, Map<String, String> headers) {
        return buildRequest(url, headers, null);
    }

    private Request buildRequest(String url, Map<String, String> headers, RequestBody body) {
        HttpUrl httpUrl = HttpUrl.get(url);
        Request.Builder request = new Request.Builder();
        // A non-null body makes this a POST; otherwise it is a GET.
        if (body != null) request.post(body); else request.get();
        return request.headers(Headers.of(headers)).url(httpUrl).build();
    }

    private static Response execute(OkHttpClient client, Request request) throws IOException {
        return client.newCall(request).execute();
    }

    private InputStream readResponse(Request request) throws IOException {
        OkHttpClient client = SecureHttpClient.getInstance().getClient();
        Response response = execute(client, request);
        // The caller owns the returned stream and must close it to release the response.
        if (response != null && response.isSuccessful()) return response.body().byteStream();
        // Code -1 and an empty message stand for a null response.
        int code = response == null ? -1 : response.code();
        String message = response == null ? "" : response.message();
        try {
            // Body text is appended with no separator, so a 404 "Not Found" with body "missing"
            // gives "Not Foundmissing".
            message = message + response.body().string();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        throw new ConnectException(code, message, request.url().toString());
    }

    @Override
    public InputStream post(String url, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        // A null body is sent as zero bytes; contentType must parse as a media type.
        RequestBody requestBody = RequestBody.create(MediaType.get(contentType), body == null ? "".getBytes() : body);
        Request request = buildRequest(url, headers, requestBody);
        return readResponse(request);
    }

    @Override
    public InputStream get(String url, Map<String, String> headers) throws IOException {
        Request request = buildGetRequest(url, headers);
        return readResponse(request);
    }

}
