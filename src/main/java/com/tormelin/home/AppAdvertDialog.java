/*
 * Shows a popup advert over an activity, either once per ad or once per day. show starts a pull of
 * protocol 40034. Its callback picks the first returned ad not yet in the pop history and caches
 * that ad's fields in a private preference file. checkAndPrepareShow then reads this cache, checks
 * the type, the daily record and the time window, and loads the image. showDialog builds a
 * full-screen PopupWindow and, after SHOW_DELAY_MILLIS, records the showing in preferences and
 * displays it. Paths that skip the ad, and any dismissal of the popup, hand control to
 * CouponDialogRouter.showNext so the next dialog in the chain can run.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.Analytics;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.PopupWindowHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppAdvertDialog {

	/**
	 * Delay between building the popup and showing it. The preference bookkeeping is also done
	 * when this delay fires, not when the popup is built.
	 */
	static long SHOW_DELAY_MILLIS = 3000;// 广告显示延迟时间
	/**
	 * Delay between a click on the ad and the popup's dismissal. The dismissal then starts the
	 * next dialog through the dismiss listener.
	 */
	static long DISMISS_DELAY_MILLIS = 2000;// 点击后窗口消失延迟时间
	private static final boolean DEBUG = false;

	public AppAdvertDialog() {
	}

	/**
	 * Reports an exposure event whose list holds only the ad's href. It is called right after
	 * showAtLocation succeeds.
	 */
	private void reportAdShow(String url) {
		ArrayList<String> arrList = new ArrayList<String>();
		arrList.add(url);
		AnalyticsReporter.reportExposureWithTime(70010000L, arrList);
	}

	// SharedPreferences
	private final String PREF_NAME = "AppAdvertDialog";// activity preference名称
	/**
	 * An ad of this type is skipped in checkAndPrepareShow once the pop flag has been set to
	 * false.
	 */
	private final int defaultType = 0;

	// 弹窗广告信息都缓存在preference中
	private final String keyBegin = "begin";
	private final String keyEnd = "end";
	private final String keyImg = "img";
	private final String keyHref = "href";
	private final String keyId = "id";
	private final String keyType = "type";
	/**
	 * Comma-separated history of shown ads, appended in showDialog and matched in pullAdvertData.
	 * Type 1 entries are a "yyyy-MM-dd-" date prefix plus the id; other types are the id alone.
	 */
	private static final String POP_HISTORY_KEY = "haspop";

	private final String keyPop = "pop";// 用于判断编辑器id是否有变化，如有变化需要重新显示弹窗
	/**
	 * Holds year-month-day strings joined by commas, one appended each time the popup is
	 * scheduled.
	 */
	private final String keyDays = "days";// 用于缓存弹窗当日已经显示过了

	private SharedPreferences getPrefs(Activity act) {
		return act.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
	}

	/**
	 * When told the id key changed, sets pop back to true and days to "0", so a new default-type
	 * ad is eligible again and the daily record is cleared.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals(keyId)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean(keyPop, true);
				editor.putString(keyDays, "0");
				editor.apply();
			}
		}
	};
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into epoch milliseconds. It returns 0
	 * for null, empty or unparseable input, so a missing begin time counts as already started and
	 * a missing end time as already ended.
	 */
	public static long parseTime(String time) {
		long millSeconds = 0;
		try{
		    if (!TextUtils.isEmpty(time)){
		        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        if(df.parse(time)!=null){
		        	millSeconds = df.parse(time).getTime();
		        }
		    }
		}catch(ParseException e){
		    e.getMessage();
		}
		return millSeconds;
	}
	
	/**
	 * Submits a pull of protocol 40034 and refreshes the preference cache from the response. Both
	 * onPulled and onError go on to checkAndPrepareShow, so after an error the cache from an
	 * earlier pull is used.
	 */
	private void pullAdvertData(final Activity activity) {
		NetDataManager ndMgr = new NetDataManager();
		NetWriter netWriter = new NetWriter();
		final int pullId = 40034;
		final String url = netWriter.url(pullId);
		ndMgr.submitPullIfExpired(DataSourceType.ACT, pullId, url, ProtocolData.Response_40034.class,
				null, null,
				new DataListener<ProtocolData.Response_40034>() {
					@Override
					public void onPulled(int pulledId,
							ProtocolData.Response_40034 netData,
							DataResult extraResult) {
						// A missing response, or a result state other than 10000, leaves the cache
						// as it was.
						if (netData == null
								|| netData.resultState != 10000) {
						} else if (null == activity) {
						} else {
							SharedPreferences prefs = getPrefs(activity);
							SharedPreferences.Editor editor = prefs.edit();
							// An empty ad list clears the whole preference file, including the pop
							// history and the daily record. checkAndPrepareShow then reads type -1
							// and skips.
							if (netData.popInfoList == null
									|| netData.popInfoList.size() == 0) {
								editor.clear();
								editor.apply();
							} else {
								ProtocolData.PopInfo adInfo = null;
								try {
									String hasPop = prefs.getString(POP_HISTORY_KEY, "");
									String[] pops = hasPop.split(",");

									// split yields at least one element, so this branch runs even
									// for an empty history. That gives one empty string, which the
									// inner loop skips.
									if (pops.length > 0) {
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-");
										Date date = new Date(System.currentTimeMillis());
										String tempDate = sdf.format(date);

										for (ProtocolData.PopInfo pop : netData.popInfoList){
											boolean alreadyHas = false;
											String temp = "";
											// Type 1 ads are keyed by today's date plus the id, so
											// they can show again on a later day. Other types are
											// keyed by the id alone, so they show once. For
											// example, id 7 of type 1 gives the date prefix
											// followed by 7.
											if(pop.type == 1){
												temp = tempDate + pop.id;
											}else{
												temp = String.valueOf(pop.id);
											}
											// Scans from the newest entry and compares without
											// regard to case.
											for(int i = pops.length-1; i >=0 ; i--){
												String aPop = pops[i];
												if(TextUtils.isEmpty(aPop)){
													continue;
												}
												if(temp.equalsIgnoreCase(aPop)){
													alreadyHas = true;
													break;
												}
											}
											// The first ad in response order that is not in the
											// history is chosen; later ads wait for a later run.
											if(!alreadyHas){
												adInfo = pop;
												break;
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}								

								if(adInfo != null){
									// The listener is registered only around this write, so a
									// change of the stored id can reset pop and days for the new
									// ad.
									prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
									editor.putString(keyBegin, adInfo.beginTime);
									editor.putString(keyEnd, adInfo.endTime);
									editor.putString(keyImg, adInfo.imgSrc);
									editor.putString(keyHref, adInfo.href);
									editor.putLong(keyId, adInfo.id);
									editor.putInt(keyType, adInfo.type);
									editor.apply();
									prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
								}
							}
						}
						// Runs even when nothing new was cached, so the dialog chain still
						// advances.
						checkAndPrepareShow(activity);
					}

					@Override
					public void onError(int pulledId, int errorCode,
										DataResult extraResult) {
						String log = "pullNdData "
								+ pullId + " error:"
								+ errorCode;
						checkAndPrepareShow(activity);
					}

					@Override
					public void onException(final int retryTime,
											final int pulledId, final DataResult holder,
											final Throwable exception) {
						DataListenerHelper.notifyException(this, retryTime,
								pulledId, holder, exception);
					}
				}, true
		);
	}

	/**
	 * Reads the cached ad and either hands off to the next dialog or loads its image. showDialog
	 * is reached only when the loaded URL matches the cached one and the bitmap is not recycled.
	 */
	private void checkAndPrepareShow(final Activity activity){
		final SharedPreferences prefs = getPrefs(activity);
		final String imgUrl = prefs.getString(keyImg, null);
		String timeB = prefs.getString(keyBegin, null);
		String timeE = prefs.getString(keyEnd, null);
		int type = prefs.getInt(keyType, -1);
		long id = prefs.getLong(keyId, 0);
		boolean pop = prefs.getBoolean(keyPop, false);
		String days = prefs.getString(keyDays, "");

		final long t = System.currentTimeMillis();
		Calendar today = Calendar.getInstance();// 获取日期
		today.setTimeInMillis(t);
		// Builds year-month-day with Calendar's zero-based month plus one and no zero padding.
		// showDialog appends the same format to days.
		final String tempDay = today.get(Calendar.YEAR) + "-"
				+ (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DAY_OF_MONTH);

		// The loop body returns on its first pass, so it works as a single check. The ad is
		// skipped when nothing is cached (type -1), when it is default-type and the pop flag was
		// set to false, or when today is already recorded.
		while ((type < 0 //无数据不显示广告
				|| (!pop && type == defaultType) // 默认类优惠券不再显示
				|| days.contains(tempDay))// 判断当日是否展示过
				){
			CouponDialogRouter.showNext(AppAdvertDialog.class, activity);
			return;
		}

		// Skips when now is outside the begin/end window. Because parseTime returns 0 for an empty
		// time, an empty end time always skips.
		if (parseTime(timeB) > t || parseTime(timeE) < t) {// 判断时间是否小于起始时间或大于结束时间
			CouponDialogRouter.showNext(AppAdvertDialog.class, activity);
			return;
		}

		DrawablePulloverHolder.getPuller().pullDrawable(activity, imgUrl, 0, 0,
				0, new IDrawablePullover.PullCallbackAdapter() {
					@Override
					public void onBitmapLoaded(int tag, Bitmap bitmap, String url) {
						// Ignores callbacks for other URLs.
						if (imgUrl.equalsIgnoreCase(url)) {
							if (!BitmapUtils.isBitmapRecycled(bitmap))
								showDialog(activity, bitmap);
						}
					}
				});
	}

	/**
	 * Sizes the image and wires the click and dismiss handlers. Displaying the popup and recording
	 * that it was shown both wait for SHOW_DELAY_MILLIS.
	 */
	private void showDialog(final Activity activity, final Bitmap bitmap) {
	
		final SharedPreferences prefs = getPrefs(activity);
		final String href = prefs.getString(keyHref, null);
		final String daysStr = prefs.getString(keyDays, "");
		int type = prefs.getInt(keyType, -1);
		long id = prefs.getLong(keyId, 0);
		final long t = System.currentTimeMillis();
		Calendar today = Calendar.getInstance();// 获取日期
		today.setTimeInMillis(t);
		final String tempDay = today.get(Calendar.YEAR) + "-"
				+ (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DAY_OF_MONTH);
		
		// The cached ad id, used below to build the pop history entry.
		final long day = id;
		LayoutInflater inflater = activity.getLayoutInflater();
		View autoDialogView = inflater.inflate(R.layout.app_advert_dialog, null, false);
		final AdvertPopupWindow popup = new AdvertPopupWindow(autoDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowHelper.disableClipping(popup);

		popup.setAnimationStyle(R.style.Dialog_popupwindow);
		final View tvClose = autoDialogView.findViewById(R.id.advert_close);
		final ImageView imgAd = (ImageView) autoDialogView.findViewById(R.id.advert);
		int bmpHeight = bitmap.getHeight();
		int bmpWidth = bitmap.getWidth();
		// The target width is 75% of the display width, and the height keeps the bitmap's aspect
		// ratio. For example, a 1080 px display and a 600 x 400 bitmap give 810 px, a factor of
		// 1.35 and a height of 540.
		float screenWidth = ((float) activity.getWindowManager().getDefaultDisplay().getWidth() * 0.75f);
		float scaleFactor = screenWidth / bmpWidth;
		float imgHeight = bmpHeight * scaleFactor;
		ViewGroup.LayoutParams layoutParams = imgAd.getLayoutParams();
		layoutParams.height = (int) imgHeight;
		imgAd.setLayoutParams(layoutParams);
		imgAd.setImageBitmap(bitmap);
		// The href travels with the view as its tag and is read back in onClick.
		imgAd.setTag(href);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.advert:// 点击弹窗
						Analytics.logEventWithValue(activity,"990001","弹窗广告位");
						String url = (String) v.getTag();

						// With an empty href nothing opens, but the popup is still dismissed after
						// the delay.
						if (!TextUtils.isEmpty(url)) {
							ReportSender.report("ShowAd", url, "10010000");

							url = ZoneConfig.passThrough(url);

							// URLs that start with ndaction: go to the action dispatcher; all
							// others are signed and opened in ShowInfoBrowserActivity.
							if (0 == url.indexOf("ndaction:")) {
								NdActionDispatcher.create(activity).dispatch(null, url, null, null, true);
							} else {
								String action_url = UrlUtils.signUrl(url);
								Bundle bundle = new Bundle();
								bundle.putString("code_visit_url", action_url);
								bundle.putBoolean("need_to_append_sessionid",
										false);
								AbstractActivityGroup.ActivityGroupUtils.startActivityFromChild(activity,
										ShowInfoBrowserActivity.class, bundle,
										Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
							}
						}
						// The delayed dismiss fires the dismiss listener, which starts the next
						// dialog.
						autoDialogView.postDelayed(new java.lang.Runnable() {

							@Override
							public void run() {
								if (null != popup) {
									popup.dismiss();
								}
							}
						}, DISMISS_DELAY_MILLIS);

						break;
					case R.id.advert_close:// 点击关闭/跳过
						if (null != popup) {
							AnalyticsReporter.reportClickPositionTime(70020000L);
							popup.dismiss();
						}
						break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
		imgAd.setOnClickListener(listener);
		tvClose.setOnClickListener(listener);

		// Every dismissal, whether by ad click, by the close button or by other means, advances
		// the dialog chain.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CouponDialogRouter.showNext(AppAdvertDialog.class, activity);
			}
		});

		popup.setBackgroundDrawable(new BitmapDrawable());
		// The preferences are written when the delay fires, before showAtLocation, so the ad
		// counts as shown even if showing then throws.
		ApplicationInit.mainHandler.postDelayed(new java.lang.Runnable() {

			@Override
			public void run() {
				if (prefs != null) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(keyPop, false);
					// Appending today's day string makes checkAndPrepareShow skip for the rest of
					// the day. Setting pop to false also stops default-type ads until the id
					// changes.
					editor.putString(keyDays, daysStr.concat("," + tempDay));
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-");
					Date date = new Date(System.currentTimeMillis());
					String tempDate = sdf.format(date);
					
					String cacheDay = String.valueOf(day);
					// This key must match the format built in pullAdvertData, or the history check
					// would not find the entry.
					if(type == 1){
						cacheDay = tempDate + day;
					}
		
					String hasPop = prefs.getString(POP_HISTORY_KEY, "");
					if (!TextUtils.isEmpty(hasPop)) {
						hasPop += ",";
						cacheDay = hasPop + cacheDay;
					} 
					editor.putString(POP_HISTORY_KEY, cacheDay);

					editor.apply();
				}

				// Exceptions from showing are caught and only printed; in that case the exposure
				// is not reported.
				try {
					popup.setFocusable(true);
					popup.showAtLocation(activity.getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
					reportAdShow(href);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},SHOW_DELAY_MILLIS);
	}

	/**
	 * Entry point: the pull callback drives the rest of the flow.
	 */
	public void show(Activity activity) {
		// 获取弹窗广告数据
		pullAdvertData(activity);
	}

	/**
	 * Its dismiss only forwards to PopupWindow.
	 */
	static class AdvertPopupWindow extends PopupWindow {

		public AdvertPopupWindow(View contentView, int width, int height) {
			super(contentView, width, height);
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}
	}

}
