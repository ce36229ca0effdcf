/*
 * Wraps an ExoPlayer data source so that, while the proxy listener is active, each opened URI is
 * first rewritten by it; reads, close and getUri pass straight to the upstream source.
 */
package com.tormelin.realvoice;

import android.net.Uri;

import com.tormelin.download.url.UrlProxyHolder;
import com.tormelin.download.url.UrlProxyListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public class UrlRewritingDataSource implements DataSource {

    private DataSource upstream;
    /**
     * Fetched once per source, so the listener in place at construction is used for every open.
     */
    UrlProxyListener urlRewriter = UrlProxyHolder.getListener();

    public UrlRewritingDataSource(DataSource upstream) {
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        if (urlRewriter.isActive()) {
            Uri uri = Uri.parse(urlRewriter.rewriteUrl(dataSpec.uri.toString()));
            // Only the URI changes; body, positions, length, key and flags are copied unchanged.
            dataSpec = new DataSpec(uri, dataSpec.postBody, dataSpec.absoluteStreamPosition, dataSpec.position, dataSpec.length, dataSpec.key, dataSpec.flags);
        }
        return upstream.open(dataSpec);
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return upstream.read(buffer, offset, readLength);
    }
}
