/*
 * Implements VoicePlayer on top of a single ExoPlayer that is built in the constructor with
 * adaptive track selection. A player listener turns ExoPlayer state and loading changes into
 * StateListener and ProgressListener callbacks. prepare() builds the source chain for each URL:
 * HttpSourceFactory, wrapped by UrlRewritingDataSourceFactory, DefaultDataSourceFactory and
 * CachingDataSourceFactory, with a CacheDataSourceFactory over a 50 MB SimpleCache on the outside.
 * While playback is ready, progressRunnable reposts itself on the handler every second to report
 * position and duration. The paused flag is shared between the control methods and the listener,
 * and it stops buffering callbacks after pause(). prepare() must come before start() or resume(),
 * and release() ends the player's use.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.payment.ChangduRunnable;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSinkFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class ExoVoicePlayer implements VoicePlayer {

    private ProgressListener progressListener;
    private StateListener stateListener;
    private ExoPlayer player;
    private Context context;
    /**
     * Set by prepare() and only returned by getStartPosition(); prepare() does not seek to it.
     */
    private int startPosition;

    private String currentUrl;

    /**
     * Created on the first prepare() and reused by later calls, so every URL shares one cache
     * directory and one eviction limit.
     */
    private SimpleCache cache;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this player, so
     * progress ticks run on that thread.
     */
    private PlayerHandler handler = new PlayerHandler();

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public String getUrl() {
        return currentUrl;
    }

    @Override
    public void seekAndPlay(int position) {
        player.seekTo(position);
        player.setPlayWhenReady(true);
        if (stateListener != null) {
            stateListener.onStart();
        }
        paused = false;
    }

    /**
     * Adds no behaviour to Handler; in this class it is used only to post and cancel
     * progressRunnable.
     */
    private static class PlayerHandler extends Handler {
        public PlayerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public ExoVoicePlayer(Context context) {
        this.context = context;

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Logger.d("===============playWhenReady====" + playWhenReady + "========================" + playbackState);
                // With playWhenReady set, ENDED reports completion, and both IDLE and READY report
                // buffering unless the user paused.
                if (playWhenReady) {
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        if (playbackState == ExoPlayer.STATE_ENDED && progressListener != null) {
                            progressListener.onCompletion();
                        }
                    } else if (playbackState == ExoPlayer.STATE_IDLE || playbackState == ExoPlayer.STATE_READY) {
                        if (stateListener != null && !paused) {
                            stateListener.onBuffering();
                        }
                    }
                }

                // Removing first keeps at most one pending tick when READY is reported repeatedly;
                // every other state, including pause with playWhenReady false, cancels the ticks.
                if (playWhenReady && playbackState == ExoPlayer.STATE_READY) {
                    handler.removeCallbacks(progressRunnable);
                    handler.postDelayed(progressRunnable, 1000);
                } else {
                    handler.removeCallbacks(progressRunnable);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The listener receives the cause's message, and stop() runs whether or not a
                // listener is set, which also cancels the progress ticks.
                if (stateListener != null) {
                    Throwable throwable = error.getCause();
                    throwable.getMessage();
                    stateListener.onError(throwable.getMessage());
                }

                stop();
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            // Loading started is reported as ready, and loading stopped is reported as buffering
            // unless paused.
            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (stateListener != null) {
                    if (isLoading) {
                        stateListener.onReady();
                    } else {
                        if (!paused) {
                            stateListener.onBuffering();
                        }
                    }
                }
            }
        });
    }

    ChangduRunnable progressRunnable = new ChangduRunnable() {
        @Override
        public void run() {
            // Cancelling here does not end this tick: the code below still runs and may post
            // again.
            if (!ActivityStack.isAppValid()) {
                handler.removeCallbacks(this);
            }

            if (player != null) {
                // Removing the callback before the re-post at the end keeps exactly one tick
                // queued while playing.
                if (isPlaying()) {
                    handler.removeCallbacks(this);

                    if (progressListener != null) {
                        progressListener.onPosition((int) player.getCurrentPosition());

                        // The cache path is resolved again on each tick, so the duration source
                        // switches once the file appears.
                        VideoCachePathResolver resolver = new VideoCachePathResolver(context);
                        String cachePath = resolver.resolve(currentUrl);

                        // a fully cached file reports its duration, otherwise the player's v() value is reported
                        File file = new File(cachePath);
                        if (file.exists()) {
                            progressListener.onDuration((int) player.getDuration());
                        } else {
                            progressListener.onDuration((int) player.v());
                        }
                    }

                    handler.postDelayed(this, 1000);
                } else {
                    // Once playback stops, the ticks end until the listener sees READY with
                    // playWhenReady again.
                    handler.removeCallbacks(this);
                }
            }
        }
    };

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void prepare(String url, int startPosition) {
        currentUrl = url;
        this.startPosition = startPosition;

        VideoCachePathResolver resolver = new VideoCachePathResolver(context);
        String cachePath = resolver.resolve(url);

        File file = new File(cachePath);
        // When a file already exists at the resolved path, onPrepare is not called.
        if (!file.exists()) {
            if (stateListener != null) {
                stateListener.onPrepare();
            }
        }

        Uri videoUri = Uri.parse(url);

        String userAgent = Util.getUserAgent(context, context.getPackageName());
        HttpSourceFactory httpSourceFactory = new HttpSourceFactory(userAgent);
        UrlRewritingDataSourceFactory urlRewritingDataSourceFactory = new UrlRewritingDataSourceFactory(httpSourceFactory);
        // DefaultDataSourceFactory serves local schemes itself and hands other URIs, such as http,
        // to the rewriting factory; the null listener means no transfer events.
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, null, urlRewritingDataSourceFactory);
        CachingDataSourceFactory cachingFactory = new CachingDataSourceFactory(context, factory);

        // 50 * 1024 * 1024 = 52,428,800 bytes, used both as the LRU eviction cap and as the sink's
        // largest cache file size.
        int DEFAULT_MAX_BYTES = 50 * 1024 * 1024;
        File cacheDir = new File(context.getExternalCacheDir(), "/video");
        if (cache == null) {
            cache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(DEFAULT_MAX_BYTES));
        }
        // Cached spans are read through FileDataSourceFactory and new data is written through the
        // sink; FLAG_BLOCK_ON_CACHE makes a read wait for a span another reader is writing instead
        // of bypassing the cache.
        CacheDataSourceFactory cacheDataSourceFactory =
                new CacheDataSourceFactory(
                        cache,
                        cachingFactory,
                        new FileDataSourceFactory(),
                        new CacheDataSinkFactory(cache, DEFAULT_MAX_BYTES),
                        CacheDataSource.FLAG_BLOCK_ON_CACHE,
                        new CacheDataSource.EventListener() {
                            @Override
                            public void onCachedBytesRead(long bytesCached, long bytesTotal) {
                            }
                        }
                );


        DefaultExtractorsFactory mediaExtractors = new DefaultExtractorsFactory();


        // The null handler and listener mean no load events are delivered from the media source.
        ExtractorMediaSource extractorMediaSource = new ExtractorMediaSource(videoUri, cacheDataSourceFactory, mediaExtractors, null, null);

        // Preparing does not start playback; start(), resume() or seekAndPlay() set playWhenReady.
        player.prepare(extractorMediaSource);
    }

    @Override
    public int getDuration() {
        // The millisecond duration is narrowed to int for the interface.
        return (int) player.getDuration();
    }

    @Override
    public int getPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // Requires both the player's p() result and READY, so buffering counts as not playing and
        // stops the progress ticks.
        return player.p() && player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    /**
     * Set only by pause() and cleared by start(), resume(), seekTo() and seekAndPlay(); the
     * listener reads it to suppress onBuffering.
     */
    private boolean paused;

    @Override
    public void pause() {
        // The progress ticks are cancelled by the state-change callback that follows, not here.
        player.setPlayWhenReady(false);
        if (stateListener != null) {
            stateListener.onPause();
        }
        paused = true;
    }

    @Override
    public void release() {
        // Cancelling before release keeps a queued tick from running against the released player.
        handler.removeCallbacks(progressRunnable);
        player.release();
    }

    @Override
    public void resume() {
        player.setPlayWhenReady(true);
        if (stateListener != null) {
            stateListener.onStart();
        }
        paused = false;
    }

    @Override
    public void seekTo(int position) {
        // Unlike seekAndPlay(), this leaves playWhenReady unchanged and notifies no listener, yet
        // it still clears paused, so buffering callbacks resume.
        player.seekTo(position);
        paused = false;
    }

    @Override
    public void start() {
        // Behaves the same as resume().
        player.setPlayWhenReady(true);
        if (stateListener != null) {
            stateListener.onStart();
        }
        paused = false;
    }

    @Override
    public void stop() {
        // Ticks are cancelled first; after player.stop() the same player can be prepared again
        // through prepare().
        handler.removeCallbacks(progressRunnable);
        player.stop();
    }
}
