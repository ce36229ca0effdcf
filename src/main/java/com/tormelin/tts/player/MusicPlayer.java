/*
 * Plays an audio file with Android's MediaPlayer while the file may still be downloading. play
 * either binds an existing local file or starts a DownloadTask2 writing to localPath, plus a
 * watcher thread. The player is prepared on whatever bytes exist at that moment. The watcher
 * pauses playback when the play point nears the download point and resumes it once more data
 * arrives. Seeks are deferred to seekTask on the Handler, which waits for data past the target and
 * re-prepares a too-short snapshot before seeking. StateListener hears about state changes through
 * Handler messages 1, 2 and 3.
 */
package com.tormelin.tts.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.DownloadTask2;
import com.tormelin.payment.ChangduRunnable;
import com.tormelin.realvoice.VoicePlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MusicPlayer extends BasePlayer implements MediaPlayer.OnErrorListener {

    /**
     * Local state codes; 1 and 2 share values with BasePlayer's playing and paused, and 3 marks
     * preparing.
     */
    private static final int STATE_PLAYING_LOCAL = 1;
    private static final int STATE_PAUSED_LOCAL = 2;

    private static final int STATE_PREPARING = 3;

    private String url = null;
    private String localPath = null;

    private MediaPlayer.OnCompletionListener completionListener;
    private VoicePlayer.StateListener playListener;

    private DownloadTask2.DownloadListener2 downloadListener = null;
    private DownloadTask2 downloader = null;
    /**
     * True from a download start in play until onComplete; isBuffering, getBufferedPosition and
     * seekTask read it to know whether data may still be missing.
     */
    private boolean downloading = false; // 是否正在下载
    /**
     * Volatile because the watcher thread loops on it; onError, onComplete and clearState clear
     * it.
     */
    private volatile boolean downloadActive = false;
    /**
     * Length in milliseconds of the last prepared data, used with totalSize for every time-to-byte
     * conversion.
     */
    private int duration = 0;
    /**
     * Bytes reported by onReady; stays 0 until then and after clearState.
     */
    private long totalSize = 0;

    private boolean prepared = false;

    private long downloadedSize = 0;
    /**
     * prepareAt sets this from the file length at prepare time; below totalSize, it means the
     * prepared data ends before the real end.
     */
    private long lastPlayedSize = 0; // 当前播放点对应的最新文件大小

    private int resumePosition = 0;
    private int seekPosition;

    /**
     * Set by pause, suspend and clearState's pause; while true, neither the watcher nor prepareAt
     * restarts playback.
     */
    private boolean paused = false;

    /**
     * Created in the constructor with no Looper argument, so it runs on the constructing thread's
     * looper; seekTask, errors and state messages all run there.
     */
    Handler handler;

    // 延迟执行的seek，等待已下载的数据足够后再定位
    public Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            // The do/while(false) lets each branch break out after rescheduling or completing.
            do {
                // While unprepared or without a target, the task reposts itself every second.
                if (!prepared || seekPosition == INVALID_POSITION) {
                    handler.postDelayed(this, 1000);
                    break;
                }

                if (seekPosition >= duration) {
                    resumePosition = duration - 1000; // 特殊情况
                }

                // 已下载完毕
                if (!downloading) {
                    mediaPlayer.seekTo(seekPosition);
                    seekPosition = INVALID_POSITION;
                    startPlayback();
                    break;
                }

                /**
                 * 1、判断 downloadsize 是否满足 seeksize+50K
                 *     2、如果 lastplaysize是否满足 seeksize+50K
                 *        3、直接seekto
                 *     4、lastplaysize是否不满足 seeksize+50K
                 *        5、重新绑定 seek到当前位置
                 */

                long seekTargetSize = duration <= 0 ? 0 : seekPosition * totalSize / duration;
                // Maps time to bytes at a constant rate: 60000 ms of a 300000 ms, 5000000-byte
                // file targets 1000000 bytes, so playback is paused until downloadedSize reaches
                // 1000000 + 51200.
                if (downloadedSize < seekTargetSize + PRELOAD_SIZE) {
                    pausePlayback(); // 停止播放
                    notifyPrepared();
                    handler.postDelayed(this, 1000);
                    break;
                }

                // Enough is downloaded, but the prepared snapshot ends before the target, so
                // rebindFile re-prepares on the current file and the next run performs the seek.
                if (lastPlayedSize < seekTargetSize + PRELOAD_SIZE) {
                    rebindFile();

                    // 执行重新加载，
                    handler.postDelayed(this, 1000);
                    break;
                }

                if (DEBUG) {
                    String msg = "real seek  to...." + seekPosition + ",downloadSize:" + downloadedSize + ",totalSize:"
                            + totalSize + ",seekToFileSize:" + seekTargetSize + ",lastPlayFileSize:" + lastPlayedSize;
                }

                mediaPlayer.seekTo(seekPosition);
                seekPosition = INVALID_POSITION; // 清空
                startPlayback();
            } while (false);
        }
    };

    private void cancelSeek() {
        // Removing queued runs and clearing the target together are what stop seekTask from
        // polling.
        handler.removeCallbacks(seekTask);

        seekPosition = INVALID_POSITION;
    }

    private void scheduleSeek() {
        // Removing any queued run first makes repeated seek calls coalesce into one run a second
        // later using the latest seekPosition.
        handler.removeCallbacks(seekTask);
        handler.postDelayed(seekTask, 1000);
    }

    // 配置播放器
    private void configurePlayer() {
        // Runs at the end of each successful prepareAt, so the wrapped completion listener is
        // reapplied after every re-prepare.
        mediaPlayer.setWakeMode(ApplicationInit.appContext, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setLooping(false);

        mediaPlayer.setOnCompletionListener(completionListener);
    }

    // 开始播放
    private void startPlayback() {
        // The state guard keeps seekTask from restarting a player that is already playing or
        // sending a second start message.
        if (state != STATE_PLAYING_LOCAL) {
            mediaPlayer.start();
            state = STATE_PLAYING_LOCAL;

            notifyStarted();
        }
    }

    /**
     * The constructor's handler maps messages 1, 2 and 3 to onBuffering, onPause and onStart.
     */
    private void notifyPrepared() {
        handler.sendEmptyMessage(1);
    }

    private void notifyPaused() {
        handler.sendEmptyMessage(2);
    }

    private void notifyStarted() {
        handler.sendEmptyMessage(3);
    }

    private void notifyError(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onError(msg);
                }
            }
        });
    }

    // 暂停播放
    private void pausePlayback() {
        // Leaves the MediaPlayer alone while preparing or already paused; otherwise it saves the
        // position for resumeFromSeek.
        switch (state) {
            case STATE_PREPARING: {
                return;
            }

            case STATE_PAUSED_LOCAL: {
                return;
            }
        }

        resumePosition = mediaPlayer.getCurrentPosition(); // 获取播放点

        mediaPlayer.pause();
        state = STATE_PAUSED_LOCAL;
    }

    // 加载完毕 绑定文件
    private void bindFile(String url, int resumePos) {
        if (DEBUG) {
            String msg = "绑定文件:" + url + " ,position:" + resumePos;
        }

        // The url argument is a local file path here, and it replaces localPath before prepareAt
        // reads it.
        this.localPath = url;

        prepareAt(resumePos);
        // Sent only when prepareAt succeeded.
        if (prepared) {
            notifyEvent(BasePlayer.Codes.MSG_BIND_FILE);
        }
    }

    // 重置播放器
    private void resetPlayer() {
        // Clears prepared first so getCurrentPosition and the seek methods stop querying the
        // player. Only a playing player is stopped before reset, and an error from reset is
        // printed and ignored.
        prepared = false;

        if (state == STATE_PLAYING_LOCAL) {
            mediaPlayer.stop();
            state = STATE_STOPPED;
        }

        try {
            mediaPlayer.reset();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // 开始播放
    private void startPlayer() {
        mediaPlayer.start();
        state = STATE_PLAYING_LOCAL;
    }

    // 停止播放
    private void stopPlayer() {
        switch (state) {
            case STATE_PREPARING: {
                return;
            }

            case STATE_STOPPED: {
                return;
            }
        }

        mediaPlayer.stop();
        state = STATE_STOPPED;
    }

    private void resumeFromSeek() {
        // Restarts from resumePosition unless preparing or already playing; the watcher and
        // resume() use it.
        switch (state) {
            case STATE_PREPARING: {
                return;
            }

            case STATE_PLAYING_LOCAL: {
                return;
            }
        }

        mediaPlayer.seekTo(resumePosition);
        startPlayer();

        notifyStarted();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void seekBackward() {
        if (!prepared) {
            return;
        }

        // Steps back 10 s, or halves the position inside the first 10 s: 25000 ms goes to 15000,
        // and 6000 ms goes to 3000.
        int position = mediaPlayer.getCurrentPosition();
        int deltaM = 10 * 1000;
        if (position > deltaM) {
            seekPosition = position - deltaM;
        } else {
            seekPosition = position / 2;
        }
        scheduleSeek();
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    private ChangduRunnable downloadTask = new ChangduRunnable() {
        @Override
        public void run() {
            // 下载期间每秒检查播放点与下载进度
            while (downloadActive) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }

                // Once downloadedSize reaches a known totalSize, the loop only sleeps until
                // downloadActive is cleared.
                if (downloadedSize != 0 && totalSize != 0) {
                    if (downloadedSize >= totalSize) {
                        continue;
                    }
                }

                // seeking时不处理
                if (INVALID_POSITION != seekPosition) {
                    continue;
                }

                if (state != STATE_PLAYING_LOCAL && state != STATE_PAUSED_LOCAL) {
                    continue;
                }

                int currentPosition = mediaPlayer.getCurrentPosition();
                // Converts play time to bytes on the same constant-rate basis as seekTask.
                long playedFileSize = (long) (currentPosition * 1f * totalSize / duration);

                // With 1000000 bytes downloaded, playback pauses once it reaches the 948800-byte
                // mark. A paused player that the user did not pause resumes once downloads exceed
                // the played bytes plus 51200. Watcher pauses leave paused false, so they resume
                // by themselves.
                if (state == STATE_PLAYING_LOCAL) {
                    if (lastPlayedSize < totalSize) {
                        // 播放点快追上下载点，暂停播放保存本地数据
                        if (playedFileSize >= downloadedSize - PRELOAD_SIZE) {
                            pausePlayback(); // 停止播放
                            notifyPrepared();
                        }
                    }
                } else if (state == STATE_PAUSED_LOCAL) {

                    if (!paused) {
                        if (downloadedSize - PRELOAD_SIZE > playedFileSize) {
                            resumeFromSeek();
                        }
                    }
                }

            }
        }
    };

    @Override
    public void play() {
        // Needs a url; while a seek is pending on a prepared player, play does nothing.
        if (StringUtil.isEmpty(url)) {
            return;
        }

        // 已准备好且有待执行的seek时不处理
        if (prepared && seekPosition != INVALID_POSITION) {
            return;
        }

        paused = false; // 重置

        notifyPrepared();

        File file = new File(localPath);

        // A missing file starts a download: onReady binds the partial file at 0, and onComplete
        // re-binds the full file at the current position.
        if (!file.exists()) {
            downloading = true;
            downloadActive = true;

            if (downloadListener == null) {
                downloadListener = new DownloadTask2.DownloadListener2() {
                    @Override
                    public void onProgress(long size) {
                        downloadedSize = size;
                    }

                    @Override
                    public void onReady(String localPath, long totalSize) {
                        if (DEBUG) {
                            String msg = "  downloadingg:" + localPath + ",fileSize:" + totalSize;
                        }

                        MusicPlayer.this.totalSize = totalSize;

                        bindFile(localPath, 0);
                    }

                    @Override
                    public void onError() {
                        downloader = null;
                        downloadActive = false;
                    }

                    @Override
                    public void onComplete(String localPath) {
                        if (DEBUG) {
                            String msg = "finish downloadingg:" + localPath + ",playState:" + state;
                        }

                        downloading = false;
                        downloadedSize = totalSize;

                        if (state == STATE_PLAYING_LOCAL) {
                            pausePlayback();
                        }
                        resumePosition = mediaPlayer.getCurrentPosition();
                        // Re-prepares the complete file so playback can go past the earlier
                        // snapshot's end; paused decides whether prepareAt starts it again.
                        bindFile(localPath, resumePosition);

                        downloader = null;
                        downloadActive = false;
                    }
                };
            }

            // Only one download and watcher pair runs per downloader, so repeated play calls
            // during a download reuse it.
            if (downloader == null) {
                downloader = new DownloadTask2(url, localPath);
                downloader.setListener(downloadListener);

                // 开启新线程下载
                new Thread(downloader).start();

                new Thread(downloadTask).start();
            }
        } else {
            downloading = false;
            downloadActive = false;
            downloader = null;
        }

        // An already downloaded file is bound at 0 right away.
        if (!downloading) {
            bindFile(localPath, 0);
        }
    }

    public int getPlayLength() {
        return duration;
    }

    @Override
    public void pause() {
        // Marks a user pause, then forces STATE_STOPPED whatever pausePlayback set; resume() later
        // restarts through resumeFromSeek from the saved position.
        paused = true;
        pausePlayback();
        state = STATE_STOPPED;
    }

    @Override
    public void seekForward() {

        if (!prepared) {
            return;
        }

        int position = mediaPlayer.getCurrentPosition();
        int deltaM = 10 * 1000;
        // Steps 10 s ahead, or halfway to the end when within 10 s of it: 295000 ms of 300000 goes
        // to 297500.
        if (position + deltaM >= duration) {
            seekPosition = position + (duration - position) / 2;
        } else {
            seekPosition = position + deltaM;
        }

        scheduleSeek();
    }

    @Override
    public int getBufferedPosition() {
        if (prepared) {
            if (!downloading) {
                return duration;
            }
            // Scales downloaded bytes to time: 2500000 of 5000000 bytes on a 300000 ms file
            // reports 150000 ms.
            return (int) (downloadedSize * 1f / totalSize * duration);
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // A pending seek target is reported, so progress shows the target before the deferred seek
        // runs.
        if (seekPosition != INVALID_POSITION) {
            return seekPosition;
        }

        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void loadFromStart() {
        prepareAt(0);
    }

    public void prepareAt(int resumePosition) {
        // Any failure to open or prepare is reported to the listener and leaves prepared false.
        if (TextUtils.isEmpty(localPath)) {
            return;
        }

        resetPlayer();

        FileInputStream fileInputStream = null;

        try {
            File removableFile = new File(localPath);
            // Records how many bytes this prepare sees; while a download is still running, this
            // stays below totalSize.
            lastPlayedSize = removableFile.length();

            if (DEBUG) {
                String msg = "lastPlayFileSize:" + lastPlayedSize + ",totalSize:" + totalSize;
            }

            fileInputStream = new FileInputStream(removableFile);
            mediaPlayer.setDataSource(fileInputStream.getFD());

            mediaPlayer.prepare();
            prepared = true;

            state = STATE_PAUSED_LOCAL;

            duration = mediaPlayer.getDuration();

            // Positions within the last second restart from 0: with a duration of 180000, a resume
            // at 179500 becomes 0.
            if (resumePosition > duration - 1000) {
                resumePosition = 0;
            }

            // 需要先seek 后播放
            mediaPlayer.seekTo(resumePosition);

            // After a user pause, the freshly prepared player stays paused at the position.
            if (!paused) {
                startPlayer();

                notifyStarted();
            }

            // 配置播放器
            configurePlayer();

        } catch (IOException ioe) {
            // 文件无法播放时上报错误
            cancelSeek();
            notifyError("" + ioe);
        } catch (Exception e) {
            // 文件无法播放时上报错误
            cancelSeek();
            notifyError("" + e);
        } finally {
            StreamUtil.closeStream(fileInputStream);
        }
    }

    public static final Boolean DEBUG = AppConfig.debugLog & true;
    static final String TAG = "MusicService";

    private MediaPlayer mediaPlayer;
    /**
     * Headroom of 51200 bytes kept between the play point and the download point.
     */
    public static final int PRELOAD_SIZE = 50 * 1024;

    public static final int INVALID_POSITION = -1; // 无待执行的seek

    @Override
    public boolean isBuffering() {
        return downloading;
    }

    private void rebindFile() {
        // Saves the position and drops prepared so seekTask waits. It then pauses and stops, and
        // prepareAt reopens the file at its current length.
        resumePosition = mediaPlayer.getCurrentPosition();

        prepared = false;

        // 停止播放 重新绑定文件
        pausePlayback();
        stopPlayer();

        if (DEBUG) {
            String msg = "重新绑定临时文件" + localPath + " ,position:" + resumePosition;
        }

        prepareAt(resumePosition);
    }

    @Override
    public void release(boolean releaseContext) {

        // clearState cancels seeks and downloads before the MediaPlayer is released; mediaPlayer
        // is only created in the constructor, so this instance cannot play again.
        clearState();

        mediaPlayer.release();

        downloadListener = null;

        if (downloader != null) {
            downloader.cancel();
        }
        downloader = null;

        if (releaseContext) {
            releaseContext();
        }
    }

    public void reset() {
        resetPlayer();
    }

    public MusicPlayer(Context context) {
        super(context);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        duration = 0;

        // Maps the notify message codes to StateListener calls on this handler's thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        if (playListener != null) {
                            playListener.onBuffering();
                        }
                        break;
                    }

                    case 2: {
                        if (playListener != null) {
                            playListener.onPause();
                        }

                        break;
                    }
                    case 3: {
                        if (playListener != null) {
                            playListener.onStart();
                        }

                        break;
                    }
                }
            }
        };

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Re-prepares at the failing position before informing playListener; returning false makes
        // MediaPlayer also call the completion listener.
        resumePosition = mediaPlayer.getCurrentPosition();
        resetPlayer();

        prepareAt(resumePosition);
        playListener.onError("errorCode:" + what);
        return false;
    }

    @Override
    public void suspend() {
        // 未初始化 不能暂停
        if (!prepared) {
            return;
        }

        paused = true;

        pausePlayback();
    }

    public void setSource(String url, String localPath) {

        // url变化 需要重置下播放器
        if (!url.equals(this.url)) {
            clearState();
        }

        this.url = url;
        this.localPath = localPath;

        if (StringUtil.isEmpty(url)) {
            playListener.onError("");
        }
    }

    @Override
    public void resume() {
        if (!prepared) {
            return;
        }

        paused = false;

        resumeFromSeek();
    }

    public void setPlayListener(VoicePlayer.StateListener listener) {
        this.playListener = listener;
    }

    @Override
    public void seekTo(int pos) {
        // Clears the user pause so that the deferred seek's startPlayback resumes playing.
        paused = false;

        seekPosition = pos;

        scheduleSeek();
    }

    public void clearState() {
        cancelSeek();
        // pause() sets paused and STATE_STOPPED, so the following stopPlayer returns early without
        // calling MediaPlayer.stop.
        pause();

        stopPlayer();

        if (downloader != null) {
            downloader.cancel();
        }

        downloader = null;
        downloadActive = false;
        downloadListener = null;
        downloadedSize = 0;
        totalSize = 0;
        duration = 0;
        resumePosition = 0;
        prepared = false;

        localPath = null;

        // Ends with paused false, so the next source starts playing once prepared.
        paused = false;
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        // Wraps the caller's listener and stores the wrapper so configurePlayer installs it again
        // after each prepare.
        completionListener = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                int position = mp.getCurrentPosition();

                if (DEBUG) {
                    String msg = "mp." + position + ",mp.duration:" + mp.getDuration();
                }

                // 已播放的文件不足总大小时，说明文件还没下载完，需要重新加载
                if (lastPlayedSize < totalSize) {
                    // Below totalSize the end is only the end of the bytes seen. With
                    // 5000000 total, a prepare made at 3000000 bytes is prepared again at the
                    // reached position. Otherwise the caller's listener gets the completion, which
                    // always happens when totalSize is 0.
                    resetPlayer();
                    if (DEBUG) {
                        String msg = "playTime:" + duration + ",lastPlayFileSize:" + lastPlayedSize + ",totalSize:" + totalSize + ", seekToPosition:"
                                + position;
                    }

                    prepareAt(position); // 重新指定位置播放
                } else {
                    listener.onCompletion(mp);
                }
            }
        };

        mediaPlayer.setOnCompletionListener(completionListener);
    }

}
