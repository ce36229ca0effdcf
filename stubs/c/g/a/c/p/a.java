// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the image downloader: opens a uri's stream, over HTTP(S) for network uris (h, through the
// connection b) and from a file for the rest (i).
package c.g.a.c.p;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {
    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;

    public a(Context context, int connectTimeout, int readTimeout) {
        this.context = context;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /** The stream of any uri. */
    public InputStream c(String uri, Object extra) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            return h(uri, extra);
        }
        return i(uri, extra);
    }

    protected HttpURLConnection b(String url, Object extra) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    protected InputStream h(String uri, Object extra) throws IOException {
        HttpURLConnection connection = b(uri, extra);
        if (connection.getResponseCode() / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
        }
        return connection.getInputStream();
    }

    protected InputStream i(String uri, Object extra) throws IOException {
        String path = uri.startsWith("file://") ? uri.substring(7) : uri;
        if (path.startsWith("asset://")) {
            return context.getAssets().open(path.substring(8));
        }
        return new FileInputStream(new File(path));
    }
}
