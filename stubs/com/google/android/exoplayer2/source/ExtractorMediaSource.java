// Stand-in for ExoPlayer (com.google.android.exoplayer2), only what realvoice/ExoVoicePlayer and its
// data sources call: playback goes to android.media.MediaPlayer, which reads through the DataSource chain.
package com.google.android.exoplayer2.source;

import android.media.MediaDataSource;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/** A media uri read through the factory's data sources, reopened wherever MediaPlayer seeks. */
public class ExtractorMediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The extractors factory, handler and listener are ignored, so MediaPlayer finds the format
     * and no load events are sent.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public MediaDataSource createMediaDataSource() {
        return new MediaDataSource() {
            private DataSource source;
            private long readPosition = -1;

            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                if (source == null || position != readPosition) {
                    close();
                    source = dataSourceFactory.createDataSource();
                    source.open(new DataSpec(uri, null, position, position, C.LENGTH_UNSET, null, 0));
                    readPosition = position;
                }
                int read = source.read(buffer, offset, size);
                if (read == C.RESULT_END_OF_INPUT) {
                    return -1;
                }
                readPosition += read;
                return read;
            }

            @Override
            public long getSize() {
                // -1 tells MediaPlayer the size is unknown, even when the opened source reports a
                // length.
                return -1;
            }

            @Override
            public void close() throws IOException {
                if (source != null) {
                    source.close();
                    source = null;
                }
            }
        };
    }
}
