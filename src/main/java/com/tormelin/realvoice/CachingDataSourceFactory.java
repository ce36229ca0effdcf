/*
 * Produces ExoPlayer data sources that wrap each new upstream source in a CacheFileDataSource,
 * with cache paths chosen by VideoCachePathResolver.
 */
package com.tormelin.realvoice;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;

public class CachingDataSourceFactory implements DataSource.Factory {
    private Context context;

    DataSource.Factory sourceFactory;

    public CachingDataSourceFactory(Context context, DataSource.Factory sourceFactory) {
        this.context = context;
        this.sourceFactory = sourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        // Each call creates a fresh upstream source and a fresh resolver for the returned source.
        return new CacheFileDataSource(sourceFactory.createDataSource(), new VideoCachePathResolver(context));
    }
}
