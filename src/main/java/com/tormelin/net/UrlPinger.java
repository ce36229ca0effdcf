/*
 * Sends a signed GET request and ignores its answer: the query string is signed with ParamEncoder,
 * the signature is appended as sec, and the response body is never read. Every failure is printed
 * and swallowed, so callers get no result.
 */
package com.tormelin.net;

import android.net.Uri;

import app.codec.ParamEncoder;
import common.ext.base.http.ChangXiangView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlPinger {
    public static void ping(String param) {
        InputStream is = null;
        try {
            // The signature covers the params plus the apikey pair, but only the params and sec
            // are sent.
            String sign = new ParamEncoder().encode(param + "&apikey=" + "API_KEY_PLACEHOLDER");
            String req = param + "&sec=" + sign;
            String url = "https://api.example/output/handler.ashx?" + req;
            Uri u = Uri.parse(url);
            HttpURLConnection conn = (HttpURLConnection) new URL(u.toString()).openConnection();
            ChangXiangView.prepareConnection(u.toString(), conn);
            conn.setConnectTimeout(30 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Host", u.getHost());
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream(); // 获取输入流
            // The body is discarded; getting the stream only serves to make the request complete.
            is.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
