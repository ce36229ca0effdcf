/*
 * Implements ExoPlayer's DataSource by choosing, on each open(), between a local file and the
 * wrapped upstream source. open() maps the request URI to a path through the CachePathResolver. If
 * a file exists there, it is opened for reading and upstream is closed; otherwise the request goes
 * to upstream. read() then serves bytes from whichever source was chosen, deciding by whether
 * cacheAccessFile is set. close() must run before the next open() so that the file field is
 * cleared and the path is checked again.
 */
package com.tormelin.realvoice;

import android.net.Uri;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Serves bytes from the local file at the resolved path when it exists, otherwise from upstream.
 * The file is checked when a stream is opened; an open stream keeps its source until closed.
 */
public class CacheFileDataSource implements DataSource {

    private final static boolean useCache = true;

    private final CachePathResolver cacheFileMapper;
    DataSource upstream;

    /**
     * This field is non-null exactly while a stream is served from the local file, and read() uses
     * it to pick its branch.
     */
    RandomAccessFile cacheAccessFile;
    private String cachePath;
    /**
     * Counts the bytes still allowed from the file; for upstream it only holds the value that
     * open() returned.
     */
    private long bytesRemaining;

    public CacheFileDataSource(DataSource upstream, CachePathResolver cacheFileMapper) {
        this.upstream = upstream;
        this.cacheFileMapper = cacheFileMapper;
    }

    private boolean openCacheFileIfExists() {
        // The early return keeps a file that is already open, so a new path is only checked after
        // close() clears this field.
        if (cacheAccessFile != null) {
            return true;
        }

        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            try {
                cacheAccessFile = new RandomAccessFile(cacheFile, "r");

                // Upstream is closed once the file is chosen, so only one source stays open;
                // closeUpstream swallows any failure while closing.
                closeUpstream();

                Logger.d("datasource switched......");

                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    private void closeUpstream() {
        if (upstream != null) {
            try {
                upstream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String url = dataSpec.uri.toString();
        cachePath = cacheFileMapper.resolve(url);

        Logger.d("url:" + url + ",filePath:" + cachePath);

        if (!openCacheFileIfExists()) {
            Logger.d("data source from up");

            try {
                bytesRemaining = upstream.open(dataSpec);
            } catch (IOException e) {
                Logger.d(e);
                // The upstream failure is logged and replaced by a new IOException without its
                // cause; the message is empty for an empty URL and is the network-failure string
                // resource otherwise.
                throw new IOException(TextUtils.isEmpty(url) ? "" : ApplicationInit.appContext.getString(R.string.common_message_netConnectFail));
            }
            
            return bytesRemaining;
        }

        try {
            cacheAccessFile.seek(dataSpec.d);
            // When length is unset (-1), the count runs from the value passed to seek up to the
            // end of the file: a 1000-byte file with a seek value of 200 gives 800, and a seek
            // value past the end gives a negative count, which throws EOFException.
            bytesRemaining = dataSpec.length == - 1 ? cacheAccessFile.length() - dataSpec.d : dataSpec.length;

            if (bytesRemaining < 0) {
                throw  new EOFException();
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return bytesRemaining;
    }

    @Override
    public void close() throws IOException {
        closeUpstream();

        if (cacheAccessFile != null) {
            cacheAccessFile.close();
            // Clearing the field makes the next open() check the path again and lets read() fall
            // back to upstream.
            cacheAccessFile = null;
        }

    }

    @Override
    public Uri getUri() {
        // Returns upstream's URI even while bytes come from the local file.
        return upstream.getUri();
    }

    /**
     * choose upstream or localfile to read
     */
    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 before either source is touched.
        if (readLength == 0) {
            return 0;
        }

        if (cacheAccessFile == null) {
            return upstream.read(buffer, offset, readLength);
        }

        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int bytesRead = 0;
        try {
            // The request is capped at bytesRemaining, which is at least 1 here, so the int cast
            // never exceeds readLength; a -1 from RandomAccessFile at end of file is returned
            // unchanged and leaves bytesRemaining as it was.
            bytesRead = cacheAccessFile.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        } catch (IOException e) {
            // Read errors from the file are rethrown as FileDataSource.FileDataSourceException.
            throw new FileDataSource.FileDataSourceException(e);
        }

        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
        }

        return bytesRead;
    }
}
