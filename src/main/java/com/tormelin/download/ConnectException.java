/*
 * IOException carrying a non-success HTTP code, its status text and the URL; the message joins all
 * three with spaces, so code 404 and text Not Found give a message starting "404 Not Found ".
 */
package com.tormelin.download;

import java.io.IOException;

/**
 * 服务器返回非成功状态码时抛出，带状态码、状态文字与请求地址
 */
public class ConnectException extends IOException {

    public final int code;
    public final String errorMessage;
    public final String url;

    public ConnectException(int code, String errorMessage, String url) {
        super(code + " " + errorMessage + " " + url);
        this.code = code;
        this.errorMessage = errorMessage;
        this.url = url;
    }
}
