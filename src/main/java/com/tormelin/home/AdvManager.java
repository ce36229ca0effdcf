/*
 * Drives the launch-screen advert inside an existing layout: showAd either hands over to an SDK
 * splash advert when the item has a sourceKey, or shows a local image file with a seconds
 * countdown. The countdown runnable and the Handler share timerCount; when it runs out, or the
 * timer text is tapped, MSG_SKIP marks the advert as skipped and calls hideAd. The Handler takes
 * the Looper of the constructing thread, which is where the views are touched. close only records
 * that the owner finished, for the finalize check.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.util.ActivityUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.payment.ChangduRunnable;
import com.tormelin.splash.ad.SplashAdListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

/**
 * 启动页广告 管理器
 */
@Deprecated
public class AdvManager {

	private Context context;
	private ViewGroup rootView;
	private View loadingView;
	private boolean loadingVisible;
	private boolean jumped;
	private boolean closing;
	private ImageView adImage;

	private int timerCount;
	private AdvCloseListener callback;

	private ViewGroup adContainer;
	private boolean closed;

	/**
	 * Minimum time, counted from the SDK advert request, that the loading view stays visible; see
	 * onShown.
	 */
	private long skipDelayMs = 1200;


	/**
	 * Set while an SDK advert is on screen, between onShown and onDismiss.
	 */
	public boolean adShowing = false;

	public AdvManager(Context context, ViewGroup rootView) {
		this.context = context;
		this.rootView = rootView;
		loadingView = rootView.findViewById(R.id.loading);

			adContainer = (ViewGroup) rootView.findViewById(R.id.gdtad);

		resetState();
	}

	private int parseColor(String color) {
		if (!TextUtils.isEmpty(color)) {
			int length = color.length();
			if (length == 6) {
				return Color.rgb(Integer.valueOf(color.substring(0, 2), 16),
						Integer.valueOf(color.substring(2, 4), 16),
						Integer.valueOf(color.substring(4, 6), 16));
			} else if (length == 8) {
				return Color.argb(Integer.valueOf(color.substring(0, 2), 16),
						Integer.valueOf(color.substring(2, 4), 16),
						Integer.valueOf(color.substring(4, 6), 16),
						Integer.valueOf(color.substring(6, 8), 16));
			}
		}
		return parseColor("161616");
	}

	private void hideAd() {

		// Cancels a pending countdown tick; an already queued MSG_SKIP is not removed.
		if (timerTask != null) {
			handler.removeCallbacks(timerTask);
		}

		setLoadingVisible(true);
		if (rootView != null) {
			// Without closing set, the root view stays visible and no close callback fires, so a
			// caller that wants the screen gone calls setClosing(true) first.
			rootView.setVisibility(isClosing() ? View.GONE : View.VISIBLE);
		}

		if (callback != null && isClosing()) {
			callback.onClose();
		}
		Activity act = ActivityUtils.getActivity(context);
		if (act != null) {
			act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void resetState() {
		loadingVisible = false;
		jumped = false;
		closing = false;
		timerCount = 0;

		closed = false;
	}

	private void updateTimerText(int time) {
		TextView et_adv_timer = (TextView) rootView.findViewById(R.id.et_adv_timer);
		et_adv_timer.setText(time + "s跳过");
	}

	private static final int MSG_SKIP = 121212;

	/**
	 * Each tick decrements first, so from a count of 3 the text reads 2 then 1, and at 0 MSG_SKIP
	 * is sent 100 ms later; a start value of 0 drops to -1 and skips after one tick.
	 */
	private Runnable timerTask = new ChangduRunnable() {
		@Override
		public void run() {
			try {
				if (--timerCount > 0) {
					updateTimerText(timerCount);
				}

				if (timerCount > 0) {
					handler.postDelayed(this, 1000l);
				} else {
					handler.sendEmptyMessageDelayed(MSG_SKIP, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Both the finished countdown and a tap on the timer text end here, so skipping is handled in
	 * one place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SKIP) {
				// 跳过
				setJumped(true);
				hideAd();
			} else {
				super.handleMessage(msg);
			}
		}
	};

	private void showImage(String path, long delay, final ItemInfo info, final AdvClickListener listener) {

		loadingView.setVisibility(View.GONE);

		AppUtils.setFirstAdTime();

		adImage = new ImageView(context);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		adContainer.addView(adImage, lp);

		rootView.findViewById(R.id.ll_adv_timer).setVisibility(View.VISIBLE);
		
		if (info != null && info.chapterCount == 1) {
			View plathform_icon = rootView.findViewById(R.id.plathform_icon);
			plathform_icon.setVisibility(View.GONE);
		}
		
		TextView et_adv_timer = (TextView) rootView.findViewById(R.id.et_adv_timer);
		et_adv_timer.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_SKIP);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), path);
		adImage.setImageDrawable(drawable);

		if (info != null && !TextUtils.isEmpty(info.coverUrl)) {
			adImage.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Touches are limited per view to one per 1000 ms by isFrameEnabled; a handled
					// touch opens coverUrl through the listener and stops the countdown, so the
					// timer no longer leads to a skip, and returning true consumes the event.
					if (listener != null && AppUtils.isFrameEnabled(view.hashCode(), 1000)) {
						listener.onClick(info.coverUrl);
						if (timerTask != null && handler != null) {
							handler.removeCallbacks(timerTask);
						}
						return true;
					}
					return false;
				}
			});
		}

		// delay is in milliseconds and truncated to whole seconds, so 3500 gives a count of 3 and
		// about three seconds on screen; a non-positive delay hides the advert at once.
		if (delay > 0) {
			if (handler != null) {
				timerCount = (int) (delay / 1000l);
				handler.postDelayed(timerTask, 1000);
				updateTimerText(timerCount);
			}
		} else {
			hideAd();
		}
	}

	public interface AdvClickListener {
		void onClick(String url);
	}

	public interface AdvShowListener {
		void onShow(AdvCheck.RootAdvResult info);
	}

	public interface AdvCloseListener {
		void onClose();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (!closed) {
			Logger.error(new IllegalStateException("AdvManager has created, but never closed."));
		}
	}

	public void close() {
		closed = true;
	}

	public boolean isClosing() {
		return closing;
	}

	public boolean isLoadingVisible() {
		return loadingVisible;
	}

	public boolean isJumped() {
		return jumped;
	}

	/**
	 * True only while the local image is visible and the countdown is above zero; an SDK advert
	 * does not count.
	 */
	public boolean isImageShowing() {
		if (adImage != null && adImage.getVisibility() == View.VISIBLE && timerCount > 0) {
			return true;
		}
		return false;
	}

	public boolean isAdShowing() {
		return adShowing;
	}

	public void setClosing(boolean closing) {
		this.closing = closing;
	}

	public void setLoadingVisible(boolean loadingVisible) {
		this.loadingVisible = loadingVisible;
	}

	public void setJumped(boolean jumped) {
		this.jumped = jumped;
	}

	public void setCloseListener(AdvCloseListener closeListener) {
		this.callback = closeListener;
	}

	/**
	 * info must not be null, since its sourceKey is read first. A set sourceKey always chooses the
	 * SDK advert; otherwise the image needs a non-empty path to an existing regular file and a
	 * non-zero delay, and anything else hides the advert straight away.
	 */
	public void showAd(String path, long delay, final ItemInfo info, final AdvClickListener listener) {
		if (context != null && rootView != null) {
			if (!TextUtils.isEmpty(info.sourceKey) || (!TextUtils.isEmpty(path) && delay != 0 && new File(path).exists() && new File(path).isFile())) {
				// 显示广告布局
				if (!TextUtils.isEmpty(info.sourceKey)) {
					rootView.findViewById(R.id.ll_adv_timer).setVisibility(View.VISIBLE);

					// 设置融合广告计时布局
					ViewGroup.LayoutParams params = adContainer.getLayoutParams();
					if (params instanceof RelativeLayout.LayoutParams) {
						RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) params;
						adParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.adv_bottom_height);
					}
					adContainer.setLayoutParams(params);

					final long startTime = System.currentTimeMillis();

					final TextView et_adv_timer = (TextView) rootView.findViewById(R.id.et_adv_timer);
					// 设置倒计时
					et_adv_timer.setText(R.string.jump_to);
					et_adv_timer.setPadding(AppUtils.getFrameDpInt(10f), AppUtils.getFrameDpInt(0f), AppUtils.getFrameDpInt(10f), AppUtils.getFrameDpInt(0f));
					// The timer text stays hidden until the SDK reports the advert as shown.
					et_adv_timer.setVisibility(View.GONE);
					new SplashAdListener() {
						private boolean jumped = false;
						private boolean showed = false;

						// Report code: 99 if the advert never showed, 0 if it showed, and 1 if the
						// user jumped, which wins over both.
						private int reportType() {
							int type = showed ? 0 : 99;
							type = jumped ? 1 : type;
							return type;
						}

						@Override
						public void onError(int code) {
							super.onError(code);
							hideAd();
							AppUtils.reportAdOperation(info, reportType(), code);
							if (AppConfig.debugLog) {
								Logger.debug("====================================errorCode=" + code);
							}
						}

						@Override
						public void onJump() {
							super.onJump();
							this.jumped = true;
						}

						@Override
						public void onShown() {
							super.onShown();
							et_adv_timer.setVisibility(View.VISIBLE);
							adShowing = true;
							showed = true;
							// Keeps the loading view for at least skipDelayMs from the request:
							// shown after 500 ms it hides 700 ms later, shown after 1500 ms it
							// hides at once.
							long duration = System.currentTimeMillis() - startTime;
							long durationRemain = skipDelayMs - duration;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
										loadingView.setVisibility(View.GONE);
									}
								}
							}, durationRemain < 0 ? 0 : durationRemain);
						}

						@Override
						public void onDismiss() {
							super.onDismiss();
							adShowing = false;
							hideAd();
							AppUtils.reportAdAction(info, reportType());
						}

						@Override
						public void onCountdown(long millisUntilFinished) {
							super.onCountdown(millisUntilFinished);
						}
					};


				} else {
					showImage(path, delay, info, listener);
				}
			} else {
				hideAd();
			}
		}

	}
}
