// Stand-in for ExoPlayer (com.google.android.exoplayer2), only what realvoice/ExoVoicePlayer and its
// data sources call: playback goes to android.media.MediaPlayer, which reads through the DataSource chain.
package com.google.android.exoplayer2;

/** MediaPlayer buffers on its own, so there is nothing to tune here. */
public class DefaultLoadControl {
}
