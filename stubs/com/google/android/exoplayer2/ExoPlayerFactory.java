// Stand-in for ExoPlayer (com.google.android.exoplayer2), only what realvoice/ExoVoicePlayer and its
// data sources call: playback goes to android.media.MediaPlayer, which reads through the DataSource chain.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static ExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
