// Stand-in for the HTTP library's connection set-up (shrunk name): an https connection gets the
// app's TLS protocol set before it connects.
package common.ext.base.http;

import com.tormelin.download.TlsForcingSocketFactory;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;

public class ChangXiangView {

    public static void prepareConnection(String url, HttpURLConnection conn) {
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(
                    new TlsForcingSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()));
        }
    }
}
