/*
 * Wraps each new upstream data source in a UrlRewritingDataSource, so every source it returns
 * rewrites URIs on open while the proxy is active.
 */
package com.tormelin.realvoice;

import com.google.android.exoplayer2.upstream.DataSource;

public class UrlRewritingDataSourceFactory implements DataSource.Factory {

    DataSource.Factory sourceFactory;

    public UrlRewritingDataSourceFactory(DataSource.Factory sourceFactory) {
        this.sourceFactory = sourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new UrlRewritingDataSource(sourceFactory.createDataSource());
    }
}
