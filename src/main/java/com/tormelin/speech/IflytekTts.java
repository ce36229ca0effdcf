/*
 * Reads the paginator's current text aloud through a TtsEngine from TtsFactory. It relays engine
 * callbacks to the UI-thread pageStyle and reports setup results to the PlayerListener. initEngine
 * starts engine setup, and initListener marks the engine initialized on a result of 0. If enabled
 * is already set, initListener then calls startSpeak, which picks the speaker for the current mode
 * and calls engine.speak. A failed speak re-inits the engine up to RETRY_TIMES times before an
 * error state is sent. Each re-init or mode change goes through releaseEngine first, which clears
 * initialized, so startSpeak does nothing until the next successful init.
 */
package com.tormelin.speech;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.tts.player.BasePlayer;
import com.tormelin.tts.TtsCallback;
import com.tormelin.tts.TtsEngine;
import com.tormelin.tts.DownloadCallback;
import com.tormelin.tts.TtsFactory;
import com.tormelin.tts.TtsInitListener;

import java.util.Map;
import java.util.Set;

/**
 * Reads the paginator's text through the engine. Mode 0 is local synthesis and mode 1 is online.
 * The engine's muted flag is kept equal to mode == 0, both here and in setEngineMode.
 */
public class IflytekTts extends ReaderScreen {

	private static String TAG = "XunFeiTts";

	private TtsEngine engine;

	private PlayerListener callback;

	/**
	 * Speech rate, seeded from PlaySettings in the constructor and passed to engine.setVoice as a
	 * decimal string on each startSpeak.
	 */
	private int speed;
	// 0 本地合成，1 在线合成
	private int mode = 0;

	/**
	 * Parallel arrays filled by loadVoicers: the label at index i names the speaker id at index i
	 * of roleValues; both are null when the engine returns no config.
	 */
	private CharSequence[] roleNames;
	private CharSequence[] roleValues;
	/**
	 * Speaker used when the saved local or online role is empty; setVoicer replaces it.
	 */
	private String defaultRole = "1";
	/**
	 * Counts consecutive failed speak calls; any successful speak sets it back to 0.
	 */
	private int retryCount = 0;

	/**
	 * Set only by a result of 0 in initListener; releaseEngine and failing init results clear it,
	 * and startSpeak returns at once while it is false.
	 */
	boolean initialized = false;

    /**
     * Result 0 is the only success. Results 1, 99 and any other code release the engine and notify
     * with 2; 99 is also forwarded to callback.onProgress, and unlisted codes also show an
     * init-error toast.
     */
    private TtsInitListener initListener = new TtsInitListener() {
		@Override
		public void onInit(int result) {
			hideWaiting();
			switch (result) {
				case 1:
					initialized = false;
					releaseEngine();
					notifyListener(2);
					break;
	            case 99:
	            	initialized = false;
	            	releaseEngine();
	    			
					notifyListener(2);
					if (callback != null) {
						callback.onProgress(result);
					}
					break;
				case 0:
					initialized = true;
					if (callback != null) {
						callback.onFinish();
					}
					// On the first successful init enabled is still false, so speech is not
					// started but enabled is set; once enabled is true, each later successful init
					// starts speaking at once.
					if (enabled) {
						startSpeak();
					} else {
						enabled = true;
					}
					if (callback != null) {
						callback.onPause();
					}
					
					break;	
				default:
					String msg = "init speak error : " + result;

					initialized = false;
					ToastHelper.queueShortRes(R.string.error_iflytek_init);
					releaseEngine();
					
					notifyListener(2);
					break;
			}

		}
	};

	/**
	 * Each callback is reposted through postToUi and forwarded to whatever pageStyle holds when
	 * the runnable runs, so a pageStyle cleared in between is skipped.
	 */
	private TtsCallback speakListener = new TtsCallback() {
		@Override
		public void onBegin() {
			postToUi(new Runnable() {

				@Override
				public void run() {
					TtsCallback styleHolder = pageStyle;
					if (styleHolder != null) {
						styleHolder.onBegin();
					}
				}
			});

		}

		@Override
		public void onPause() {
			postToUi(new Runnable() {
				@Override
				public void run() {
					TtsCallback styleHolder = pageStyle;
					if (styleHolder != null) {
						styleHolder.onPause();
					}
				}
			});
		}

		@Override
		public void onResume() {
			postToUi(new Runnable() {
				@Override
				public void run() {
					TtsCallback styleHolder = pageStyle;
					if (styleHolder != null) {
		                try {
		                    styleHolder.onResume();
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
					}
				}
			});
		}

		@Override
		public void onRange(final int startOffset, final int endOffset, final int total) {
			postToUi(new Runnable() {
				@Override
				public void run() {
					TtsCallback styleHolder = pageStyle;
					if (styleHolder != null) {
						styleHolder.onRange(startOffset, endOffset, total);
					}
				}
			});
		}

		@Override
		public void onEnd() {
			postToUi(new Runnable() {

				@Override
				public void run() {
					TtsCallback styleHolder = pageStyle;
					if (styleHolder != null) {
						styleHolder.onEnd();
					}
				}
			});
		}

		@Override
		public void onEvent(final int eventType, final int arg1, final int arg2, final String info) {
			postToUi(new Runnable() {
				@Override
				public void run() {
					TtsCallback styleHolder = pageStyle;
					if (styleHolder != null) {
						styleHolder.onEvent(eventType, arg1, arg2, info);
					}
				}
			});
		}

        @Override
        public void onData(DownloadCallback d) {
            // A null DownloadCallback is handled the same way as onResume.
            if (d == null) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        TtsCallback styleHolder = pageStyle;
                        if (styleHolder != null) {
                            try {
                                styleHolder.onResume();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

            } else if (mode == 1 && d.code == 2) {// 网络问题
                // Online code 2 falls back to local: the saved read mode is updated, the engine is
                // released and re-inited, and callback.onStart is called. The startSpeak call only
                // proceeds if the re-init has already reported 0; otherwise initListener starts
                // speech when it does, if enabled.
                ToastHelper.queueShortRes(R.string.error_iflytek_online_no_connect);

                PlaySettings.setReadMode(1);
                mode = 0;
                releaseEngine();
                engine.setMuted(true);
                initEngine();
                if (callback != null) {
                    callback.onStart();
                }

                startSpeak();

            } else {
                ToastHelper.queueShortText(ResourceUtil.getString(R.string.error_iflytek_init));
            }
        }

    };

	private static final int RETRY_TIMES = 2;

	/**
	 * Only reads settings and fetches the engine; initEngine must run and succeed before any
	 * speech, since startSpeak requires initialized.
	 */
	public IflytekTts(BaseActivity context) {
		super(context);

		retryCount = 0;
		speed = PlaySettings.getSpeed();

		this.engine = TtsFactory.getInstance();
	}

	/**
	 * Falls back to defaultRole when the saved name is empty by StringUtil.isEmpty; getOnlineRole
	 * does the same for the online name.
	 */
	private String getLocalRole() {
		String role = PlaySettings.getLocalRoleName();
		if (StringUtil.isEmpty(role)) {
			role = defaultRole;
		}
		return role;
	}

	private String getOnlineRole() {
		String role = PlaySettings.getOnlineRoleName();
		if (StringUtil.isEmpty(role)) {
			role = defaultRole;
		}
		return role;
	}

	/**
	 * Needs a successful init, an engine and non-empty paginator text; otherwise it returns
	 * without touching state.
	 */
	private void startSpeak() {
		if (!initialized) {
			return;
		}

		if (engine == null || paginator == null || StringUtil.isEmpty(paginator.text.toString())) {
			return;
		}

		state = 1;

		// 模式转换
		if (mode == 1) {
			// Online mode is kept only while the network is up. Otherwise mode drops to local for
			// this call and later ones, the local role is used, and listener.onPageTurn is called.
			if (DownloadHelper.isNetworkConnected()) {
				engine.setMuted(false);
				String speaker = getOnlineRole();
				engine.setSpeaker(speaker);
			} else {
				ToastHelper.queueShortRes(R.string.error_iflytek_online_no_connect);
				PlaySettings.setReadMode(1);
				mode = 0;
				engine.setMuted(true);
				String speaker = getLocalRole();
				engine.setSpeaker(speaker);
				if (listener != null) {
					listener.onPageTurn();
				}
			}
		} else {
			engine.setMuted(true);
			String speaker = getLocalRole();
			engine.setSpeaker(speaker);
		}

		engine.setVoice("" + getSpeed());
		engine.setLanguage("50");

		int ret;
		try {
			// An exception from speak is folded into the error path as return code 2.
			ret = engine.speak(paginator.getText(), speakListener);
		} catch (Exception e) {
			e.printStackTrace();
			ret = 2;
		}
		if (ret != 0) {
			String msg = "start speak error : " + ret;

			// With RETRY_TIMES 2, the first failure (retryCount 0) re-inits in the same mode, and
			// the second (retryCount 1) also forces online mode to local before re-initing. The
			// third (retryCount 2) shows a toast and sends MSG_ERROR_STATE. A retry only speaks
			// when initListener calls startSpeak after the re-init.
			if (retryCount < RETRY_TIMES) {
				releaseEngine();
				if (retryCount == (RETRY_TIMES - 1)) {
					if (mode == 1) {
						mode = 0;
						engine.setMuted(true);
					}
				}
				initEngine();
				if (callback != null) {
					callback.onStart();
				}

				retryCount++;
			} else {
				if (ret == 21003) {
					ToastHelper.queueShortRes(R.string.error_iflytek_init_no_sdk);
				} else {
					ToastHelper.queueShortRes(R.string.error_iflytek_init);
				}

				notifyListener(BasePlayer.Codes.MSG_ERROR_STATE);
			}
		} else {
			// A success resets the count so later failures get the full set of retries.
			retryCount = 0;
		}
	}

	@Override
	public void play() {
		state = 1;
		if (engine != null) {
			engine.reset();
		}
	}

	@Override
	public void setSpeed(int speed) {
		PlaySettings.setSpeed(speed);
		this.speed = speed;
	}

	@Override
	public void setEngineMode(int mode) {
		// The engine is torn down, switched and re-inited; speaking restarts only through
		// initListener after it reports 0.
		releaseEngine();
		this.mode = mode;
		engine.setMuted(mode == 0);
		initEngine();
	}

	@Override
	public void start() {
		startSpeak();
	}

	/**
	 * Installs the engine package that the download of TYPE_THIRD_SOFTWARE stored.
	 */
	@Override
	public void install() {
		AppUtils.installApk(getActivity(), PlaySettings.getIflytekApkPath(), DownloadData.TYPE_THIRD_SOFTWARE);
	}

	@Override
	public void stop() {
		state = 0;
		if (engine != null) {
			engine.stop();
		}
		if (paginator != null) {
			paginator.reset();
		}
	}

	@Override
	public void onComplete() {

	}

	public void releaseEngine() {
		if (engine != null) {
			engine.destroy();
		}
		initialized = false;
	}

	public CharSequence[] getVoicerNames() {
		return roleNames;
	}

	public void loadVoicers() {
		// Requests the local map when mode is not 1, else the online map. One slot is spare: in
		// local mode, if engine.setEnabled(true) returns true, it holds the add-role label with an
		// empty id; otherwise the last entry stays null. For example, 3 roles give arrays of
		// length 4 with index 3 reserved for that entry.
		Map<String, String> roles = engine.getConfig(mode != 1);
		if (roles != null) {
			Set<String> keys = roles.keySet();
			int len = keys.size() + 1;
			roleNames = new CharSequence[len];
			roleValues = new CharSequence[len];

			int index = 0;
			for (String key : keys) {
				roleNames[index] = key;
				roleValues[index] = roles.get(key);
				index++;
			}

			if (mode != 1) {
				if (engine.setEnabled(true)) {
					roleNames[index] = ApplicationInit.appContext.getString(R.string.iflytek_add_role);
					roleValues[index] = "";
				}
			}
		} else {
			roleNames = null;
			roleValues = null;
		}
	}

	public CharSequence[] getVoicerIds() {
		return roleValues;
	}

	/**
	 * Returns the saved name as stored, without the defaultRole fallback used when speaking, so it
	 * may be empty.
	 */
	public String getVoicer() {
		String value = null;
		if (mode == 1) {
			value = PlaySettings.getOnlineRoleName();
		} else {
			value = PlaySettings.getLocalRoleName();
		}
		return value;
	}

	public void initEngine() {
		if (engine != null) {
			engine.setLocale(LocaleHelper.getLocale(getActivity()));
			engine.init(getActivity(), initListener);
		}
	}

	@Override
	public int getSpeed() {
		return speed;
	}

	/**
	 * Re-inits with a listener that ignores the result, so initialized and enabled are left
	 * unchanged and no speech is started from this path.
	 */
	public void reloadEngine() {
		if (engine != null) {
			engine.setLocale(LocaleHelper.getLocale(getActivity()));
			engine.init(getActivity(), new TtsInitListener() {
				@Override
				public void onInit(int result) {
				}
			});
		}
	}

	/**
	 * Returns mode rather than any text offset.
	 */
	@Override
	public int getPosition() {
		return mode;
	}

	public void setListener(PlayerListener callback) {
		this.callback = callback;
	}

	public void setVoicer(String defaultRole) {
		this.defaultRole = defaultRole;
	}

	/**
	 * A null engine makes this return false via the caught NullPointerException.
	 */
	@Override
	public boolean isReady() {
		boolean result = false;
		try {
			result = engine.isSpeaking();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void destroy(boolean updatePos) {
		if (engine != null) {
			engine.stop();
			engine.destroy();
		}

		if (updatePos) {
			onUpdate();
		}

		callback = null;
	}

	@Override
	public void pause() {
		state = 2;
		if (engine != null) {
			engine.resume();
		}
	}
}
