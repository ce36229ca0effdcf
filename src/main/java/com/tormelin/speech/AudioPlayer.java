/*
 * Plays one audio file through a MediaPlayer, downloading it first when it is not on disk and
 * starting playback while the download is still partial. start() shows a waiting indicator and, if
 * the file is missing and the network is up, starts a DownloadTask2 thread and a polling thread;
 * the download listener records sizes and loads the partial file once it is ready. The polling
 * thread pauses playback when the playback position, estimated in bytes, gets within 50K of the
 * downloaded size, and resumes it once enough is buffered. The playback position is saved to the
 * shelf database, keyed by a .txt path derived from the audio path, and restored when a file is
 * loaded.
 */
package com.tormelin.speech;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.PowerManager;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadTask2;

import java.io.File;
import java.io.FileInputStream;

/**
 * Registers itself as the MediaPlayer's error listener so that a playback error resets the player.
 */
public class AudioPlayer extends BasePlayer implements OnErrorListener {
	static final String TAG = "MusicService";

	private Listener playbackListener = null;
	private MediaPlayer player; // service
	private String url = null;
	private String filePath = null;
	private DownloadTask2.DownloadListener2 downloadListener = null;
	private DownloadTask2 downloader = null;
	/**
	 * These flags and sizes are volatile because the download callbacks write them and the polling
	 * thread reads them.
	 */
	private volatile boolean downloading = false;
	private volatile boolean running = false;
	private volatile int duration = 0;
	private volatile long totalSize = 0;// 总大小
	private volatile long downloadedSize = 0;// 已下载大小
	/**
	 * Separate from the inherited numeric state; it only stops startPlaying and pausePlayer from
	 * repeating a start or a pause.
	 */
	private State playbackState = State.Preparing;
	private OnCompletionListener completionListener;
	private String textPath = null;
	/**
	 * One-shot seek target: startPlayback uses it and clears it. onPause sets it.
	 */
	private int seekPosition = 0;
	private ReadingDatabase prefs = DatabaseManager.getShelfDatabase();

	public AudioPlayer(BaseActivity activity, String url, String filePath,
			int duration) {
		super(activity);
		this.url = url;
		this.filePath = filePath;
		this.duration = duration;
		// The saved play position is keyed by the audio path with its extension replaced by .txt,
		// so /books/a.mp3 becomes /books/a.txt before stripBaseRoot is applied.
		if (!TextUtils.isEmpty(filePath)) {
			textPath = StorageUtils.stripBaseRoot(filePath.substring(0,
					filePath.lastIndexOf(".")) + ".txt");
		}
	}

	public interface Listener {
		void onBuffering();

		void onStopped();

		void onResumed();

		void onPaused();
	}

	enum State {
		Stopped, Preparing, Playing, Paused
	}

	@Override
	public void setPath(String path) {
		// Changes only the download URL; filePath is left as it was.
		this.url = path;
	}

	/**
	 * 播放器为空
	 * 
	 * @return
	 */
	private boolean isPlayerNull() {
		return null == player;
	}

	/**
	 * 初始化播放器
	 */
	private void setupPlayer() {
		// Reuses an existing player and reapplies its settings, so the completion listener must be
		// set before this runs.
		if (player == null) {
			player = new MediaPlayer();
		}
		player.setWakeMode(ApplicationInit.appContext,
				PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnErrorListener(this);
		player.setLooping(false);
		player.setOnCompletionListener(completionListener);
		// player is non-null by now, so start does not call back into this method.
		if (enabled) {
			start();
		}
	}

	/**
	 * 播放文件
	 * 
	 * @param path
	 */
	private void playFile(String path) {
		hideWaiting();
		if (isPlayerNull()) {
			return;
		}
		// State 1 is what the polling thread treats as active playback.
		state = 1;
		setTitle(path);
		startPlayback();
		notifyListener(258);
	}

	/**
	 * 重新加载
	 * 
	 * @param path
	 */
	private void reloadNewFile(String path) {
		if (isPlayerNull()) {
			return;
		}
		setTitle(path);
		// Unlike playFile, this keeps the current position and does not start playback.
		reloadFile();
	}

	@Override
	public void play() {
		if (isPlayerNull()) {
			return;
		}
		state = 1;
		startPlaying();
	}

	@Override
	public void seekTo(int position) {
		if (isPlayerNull()) {
			return;
		}
		player.seekTo(position);
	}

	@Override
	public void setTitle(String mTitle) {
		this.filePath = mTitle;
		if (!TextUtils.isEmpty(mTitle)) {
			textPath = StorageUtils.stripBaseRoot(mTitle.substring(0,
					mTitle.lastIndexOf(".")) + ".txt");
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	@Override
	public void setProgress(int time) {
		// Stored as the duration, which is the total length used to turn positions into byte
		// estimates while downloading.
		this.duration = time;
	}

	@Override
	public void setCallback(Listener callback) {
		playbackListener = callback;
	}

	@Override
	public void reset() {
		super.reset();
		if (isPlayerNull()) {
		}
	}

	@Override
	public void init() {
		// Rewinds ten seconds, or halfway to the start when less has played: 25000 goes to 15000
		// and 6000 goes to 3000.
		int pos = player.getCurrentPosition();
		if (pos > 10000)
			seekTo(pos - 10000);
		else
			seekTo(pos / 2);
	}

	private Runnable progressTask = new Runnable() {
		// Counts consecutive checks where the buffer was too short; it goes back to 0 on each
		// resume.
		int idleCount = 0;

		@Override
		public void run() {
			while (running) {
				try {
					// The loop exits once both sizes are known and the download has caught up with
					// the total.
					if (!(downloadedSize == 0 || totalSize == 0 || downloadedSize < totalSize)) {
						return;
					}
					Thread.sleep(1000);
					// 播放
					if (state == 1) {
						if (downloadedSize != 0 && totalSize != 0
								&& downloadedSize < totalSize) {
							// 缓存判断
							long target = (long) (player.getCurrentPosition()
									* 1.0f / duration * totalSize);
							long limitSize = 1024 * 50; // 缓冲50K
							if (target < downloadedSize - limitSize) {
								hideWaiting();
								idleCount = 0;
								startPlaying();
								playbackListener.onResumed();
							} else {
								if (null != activityRef.get()
										&& !activityRef.get().isWaiting()) {
									showWaiting(true, 0);
								}
								pausePlayer();
								playbackListener.onPaused();
								// 关闭
								if (idleCount > 9) {
									if (playbackListener != null) {
										playbackListener.onStopped();
										running = false;
									}
								}
								idleCount++;
							}
						}
					} else if (state == 2) {
						// 缓存比较
						if (isStopped()) {
							if (downloadedSize != 0) {
								long limitSize = 1024 * 50; // 缓冲50K
								if (downloadedSize - limitSize > rate
										* 1.0f / duration * totalSize) {
									hideWaiting();
									player.seekTo(rate);
									play();
									playbackListener.onResumed();
									stopped = false;
								}
							}
						}
					} else {
						// In any other state the loop waits six seconds per cycle instead of one.
						Thread.sleep(5000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void start() {
		if (null != activityRef.get() && !activityRef.get().isWaiting()) {
			showWaiting(true, 0);
		}
		state = 4;
		File file = new File(filePath);
		// An existing file skips the download and is played directly further below.
		if (!file.exists()) {
			if (!DownloadHelper.isNetworkConnected()) {
				playbackListener.onStopped();
				return;
			} else {
				downloading = true;
				running = true;
				// The listener is created once and reused by later downloads.
				if (downloadListener == null) {
					downloadListener = new DownloadTask2.DownloadListener2() {

						@Override
						public void onProgress(long size) {
							downloadedSize = size;
						}

						@Override
						public void onReady(String filePath, long totalSize) {
							// onReady can arrive before the player exists, so it polls each second
							// and gives up if polling is stopped or the thread is interrupted.
							while (isPlayerNull()) {
								if (!running) {
									return;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
									Thread.currentThread().interrupt();
									return;
								}
							}
							// totalSize must be set before playback so that the polling thread's
							// byte estimates work.
							AudioPlayer.this.totalSize = totalSize;
							playFile(filePath);
						}

						@Override
						public void onError() {
							running = false;
							downloading = false;
							downloader = null;
							if (playbackListener != null) {
								playbackListener.onStopped();
							}
						}

						@Override
						public void onComplete(String filePath) {
							downloading = false;
							downloadedSize = totalSize;
							// When paused and not stopped, the file is reloaded at the current
							// position; when paused and stopped, it is loaded and placed one
							// second before the end; otherwise pause saves the position and
							// playFile reloads from it.
							if (state == 2 && !isStopped()) {
								reloadNewFile(filePath);
							} else if (state == 2 && isStopped()) {
								playFile(filePath);
								duration = player.getDuration();
								player.seekTo(duration - 1000);
								stopped = false;
							} else {
								pause();
								playFile(filePath);
							}
							// Taken from the complete file, replacing the length that was passed
							// in.
							duration = player.getDuration();
							downloader = null;
							progressTask = null;
							if (playbackListener != null) {
								playbackListener.onBuffering();
							}
						}
					};
				}
				// A second start while a download is running does not start another thread.
				if (downloader == null) {
					downloader = new DownloadTask2(url, filePath);
					downloader.setListener(downloadListener);
					new Thread(downloader).start();
					new Thread(progressTask).start();
				}
			}
		}
		// setupPlayer calls start again when enabled; by then the player exists, so that call
		// takes the else branch.
		if (isPlayerNull()) {
			setupPlayer();
		} else {
			// During a download, playback begins from onReady instead.
			if (!downloading) {
				playFile(filePath);
				if (playbackListener != null) {
					playbackListener.onBuffering();
				}
			}
		}
	}

	@Override
	public void stop() {
		if (isPlayerNull()) {
			return;
		}
		// Only ends the polling loop; the download thread keeps running.
		if (null != downloader) {
			running = false;
		}
		state = 0;
		pausePlayer();
	}

	@Override
	public void next() {
		// Skips ten seconds, or half of what remains near the end: at 590000 of 600000 it seeks to
		// 595000.
		int pos = player.getCurrentPosition();
		int total = duration;
		if (pos + 10000 < total) {
			seekTo(pos + 10000);
		} else {
			int mss = (total - pos) / 2;
			seekTo(pos + mss);
		}
	}

	@Override
	public int getBufferedPosition() {
		// Downloaded fraction times duration: 5,000,000 of 10,000,000 bytes with 600000 ms gives
		// 300000.
		return (int) (downloadedSize * 1.0f / totalSize * duration);
	}

	@Override
	public int getCurrentPosition() {
		if (isPlayerNull()) {
			return 0;
		}
		return player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return duration;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 获取音频文件的长度
	 */
	public int getTotalDuration() {
		return player.getDuration();
	}

	/**
	 * 获取当前播放的位置
	 */
	public int getPlaybackPosition() {
		return this.player.getCurrentPosition();
	}

	/**
	 * 出错时重置播放器
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer also call the completion listener.
		mp.reset();
		return false;
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayer() {
		if (playbackState == State.Paused)
			return;

		// The position is saved before pausing, so it can be restored when the file is next
		// loaded.
		prefs.setRealVoicePlayTime(textPath, player.getCurrentPosition());
		player.pause();
		playbackState = State.Paused;
	}

	/**
	 * 加载文件并开始播放
	 */
	public void startPlayback() {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		// setDataSource is only accepted from the Idle state, which reset() restores.
		player.reset();
		FileInputStream fs = null;
		try {
			File file = new File(filePath);
			fs = new FileInputStream(file);
			player.setDataSource(fs.getFD());
			// prepare() is synchronous, and the descriptor may be closed once setDataSource
			// returns, so the finally block does not break playback.
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			StreamUtil.closeQuietly(fs);
		}

		playbackState = State.Preparing;

		// A pending seek beyond the file's length falls back to 0; with no pending seek, the saved
		// position for textPath is used.
		if (seekPosition != 0) {
			if (seekPosition > player.getDuration()) {
				seekPosition = 0;
			}
			player.seekTo(seekPosition);
			seekPosition = 0;
		} else {
			if (!TextUtils.isEmpty(textPath)) {
				int pos = prefs.getRealVoicePlayTime(textPath);
				seekPosition = pos;
				player.seekTo(pos);
				seekPosition = 0;
			}
		}

		playbackState = State.Playing;

		// While downloading, the partial file reports a shorter length, so the configured duration
		// is kept.
		if (!downloading) {
			duration = player.getDuration();
		}
		player.start();
	}

	/**
	 * 是否正在下载
	 * 
	 * @return
	 */
	@Override
	public boolean isStreaming() {
		return downloading;
	}

	public void resetPlayer() {
		player.reset();
	}

	@Override
	public boolean isAvailable() {
		// True while a download is partial, or while more than two seconds remain.
		if (downloadedSize > 0 && totalSize > 0 && downloadedSize < totalSize
				|| getCurrentPosition() < getDuration() - 2000) {
			return true;
		}
		return false;
	}

	/**
	 * 重新加载
	 */
	public void reloadFile() {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		FileInputStream fs = null;
		try {
			// The position is read before reset() clears it; any failure leaves the player reset.
			int position = player.getCurrentPosition();
			player.reset();
			File file = new File(filePath);
			fs = new FileInputStream(file);
			player.setDataSource(fs.getFD());
			player.prepare();
			player.seekTo(position);
		} catch (Exception e) {
		} finally {
			StreamUtil.closeQuietly(fs);
		}
		playbackState = State.Preparing;
	}

	@Override
	public void destroy(boolean isDelete) {
		// Stops polling, releases the player and cancels the download; isDelete also triggers
		// onUpdate.
		running = false;
		releasePlayer();
		downloadListener = null;
		if (null != downloader) {
			downloader.cancel();
		}
		downloader = null;
		if (isDelete) {
			onUpdate();
		}
	}

	/**
	 * 释放播放器资源
	 */
	public void releasePlayer() {
		if (null == player) {
			return;
		}
		// The position is saved before release; afterwards the paths are cleared along with the
		// player.
		prefs.setRealVoicePlayTime(textPath, player.getCurrentPosition());
		player.stop();
		player.release();
		player = null;
		filePath = null;
		textPath = null;
	}

	/**
	 * 从待跳转位置或当前位置重新加载播放
	 */
	@Override
	public void onPause() {
		if (isPlayerNull()) {
			return;
		}
		// A pending rate position wins over the current position and is used once, then
		// startPlayback reloads the file and seeks there.
		if (rate != 0) {
			seekPosition = rate;
			rate = 0;
		} else {
			seekPosition = player.getCurrentPosition();
		}
		startPlayback();
	}

	/**
	 * 开始播放
	 */
	public void startPlaying() {
		if (playbackState == State.Playing)
			return;
		player.start();
		playbackState = State.Playing;
	}

	@Override
	public void pause() {
		if (isPlayerNull()) {
			return;
		}
		state = 2;
		pausePlayer();
	}

}
