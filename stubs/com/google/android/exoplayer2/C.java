// Stand-in for ExoPlayer (com.google.android.exoplayer2), only what realvoice/ExoVoicePlayer and its
// data sources call: playback goes to android.media.MediaPlayer, which reads through the DataSource chain.
package com.google.android.exoplayer2;

public final class C {
    public static final int RESULT_END_OF_INPUT = -1;
    public static final long LENGTH_UNSET = -1;
}
