/*
 * Shows and drives the batch purchase and download menu for one book's chapter catalog, and keeps
 * a progress view in the host activity in step with the batch task. Callers construct it, set
 * listeners, then call init(), which finds the progress view and fills in the current batch total.
 * A click on that view calls loadMenu(true). If no batch task is alive, loadMenu chooses from the
 * catalog's priority and version: a full-book purchase dialog, a chapter purchase dialog, or an
 * immediate full-book purchase request. If a task is alive, it shows a two-item choice dialog that
 * forwards to the request or action listener. Download choices reach the host through
 * OnDownloadListener.onDownload, and progress updates come back through the send methods, which
 * post to a handler that updates the view on the handler's own thread.
 */
package com.tormelin.zone.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.Analytics;
import com.tormelin.ApplicationInit;
import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.text.ArrayChoiceDialog;
import com.tormelin.bookread.text.BuyChapterDialog;
import com.tormelin.bookread.text.BuyFullBookDialog;
import com.tormelin.bookread.text.PaymentTask;
import com.tormelin.bookread.text.textpanel.BatchBuyDialog;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ThemeResources;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.MulityWMLInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.setting.ReadSettings;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.ChapterDataSource;
import com.tormelin.zone.novelzone.EmptyChapterDataSource;
import com.tormelin.zone.novelzone.ROChapterActivity.ChapterPosition;
import com.tormelin.zone.novelzone.TROChapterActivity;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChapterBatchMenu {
	/**
	 * Message codes for handleProgressMessage: refresh from the batch total, finish the download,
	 * and show a percentage carried in arg1.
	 */
	private static final int MSG_REFRESH = 1200;
	private static final int MSG_DOWNLOAD_DONE = 1300;
	private static final int MSG_PROGRESS = 1400;

	/**
	 * Host activity. release() sets it to null, and most paths that finish it check for null
	 * first.
	 */
	private Activity activity;

	private String bookId;

	private int chapterIndex;
	
	/**
	 * Catalog whose priority, version and finished state decide which purchase path loadMenu
	 * takes. When it is null, isDownloadable() returns true, getBookTag() returns "" and
	 * getWmlInfoList() returns null.
	 */
	private ChapterDataSource bookInfo;

	/**
	 * Found by id in initViews and null if the layout lacks it, so every use is guarded.
	 */
	private TextView progressView;

	/**
	 * Holds only the choice dialog built by loadMenu while a batch task runs; dismissDialog()
	 * closes this one and no other.
	 */
	private BasePopup dialog;

	private NetDataManager netReader;

	/**
	 * Passed through to the purchase dialogs and to the action report after a full-book purchase.
	 */
	private String sourceFrom = "";

	private String chapterId;

	private OnActionListener actionListener;

	private OnDownloadListener downloadListener;

	private OnRequestListener requestListener;

	private LinearLayout giftPayLayout;
	private TextView giftDoublePayView;

	public ChapterBatchMenu(Activity activity, String bookId, int chapterIndex, String chapterId,
			ChapterDataSource bookInfo, NetDataManager netReader) {
		// Delegates with an empty source tag.
		this(activity, bookId, chapterIndex, chapterId, bookInfo, netReader, "");
	}

	public ChapterBatchMenu(Activity activity, String bookId, int chapterIndex, String chapterId,
			ChapterDataSource bookInfo, NetDataManager netReader, String sourceFrom) {
		this.activity = activity;

		this.bookId = bookId;

		this.chapterIndex = chapterIndex;

		this.chapterId = chapterId;

		this.bookInfo = bookInfo;

		this.netReader = netReader;

		this.sourceFrom = sourceFrom;
	}

	private void initEmpty() {
	}

	private void initViews() {
		// Read before the view lookup so the initial text matches the task state at init time.
		boolean isFetching = BatchPurchase.isTaskAlive();

		progressView = (TextView) activity.findViewById(R.id.right_view2);

		if (progressView != null) {
			int progress = BatchPurchase.getTotal();

			// Text appears only while a batch task runs. The view starts GONE, and init() calls
			// refreshProgress() next to make it VISIBLE, so the two calls must stay in that order.
			progressView.setText(isFetching ? getProgressText(progress) : "");
			progressView.setOnClickListener(menuClickListener);
			progressView.setVisibility(View.GONE);
		}

		giftDoublePayView = (TextView) activity.findViewById(R.id.gift_double_pay);
		giftPayLayout = (LinearLayout) activity.findViewById(R.id.layout_gift_pay);
	}
	
	/**
	 * Full-book purchase dialog. After a purchase it reports the action and runs a PaymentTask;
	 * when the task ends or is cancelled the activity is finished. Closing the dialog finishes
	 * only a trial-chapter activity.
	 */
	private void showBuyChapterDialog() {
		BuyFullBookDialog buyFullBookDialog = new BuyFullBookDialog(activity, bookId,
				chapterId, bookInfo.getChapterCount(), new BuyFullBookDialog.BuyFullBookListener() {
					@Override
					public void onBought(final ProtocolData.BuyFullBookResponse result) {
						ReadActionReporter.reportDefault(bookId,
								ReadActionReporter.DO_TYPE_5,
								ReadActionReporter.DO_TYPE_0, sourceFrom, "", "");

						PaymentTask task = new PaymentTask(
								(BaseActivity) activity,
								bookId) {
							@Override
							protected void onCancelled() {
								super.onCancelled();

								if (ChapterBatchMenu.this.activity != null) {
									ChapterBatchMenu.this.activity.finish();
								}
							}

							@Override
							protected void onPostExecute(Object taskResult) {
								super.onPostExecute(taskResult);

								if (ChapterBatchMenu.this.activity != null) {
									ChapterBatchMenu.this.activity.finish();
								}

								// finish() only schedules the activity to close, so this line
								// still runs and records the bought book from the dialog's
								// response.
								downloadBookIfMissing(result.book);
							}

						};
						// Runs on the shared thread pool, so the task can start while other
						// AsyncTasks are still running.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

					@Override
					public void dismiss() {
						if (activity instanceof TROChapterActivity) {
							activity.finish();
						}
					}

				});
		buyFullBookDialog.show();
	}

	/**
	 * Confirmation dialog for buying every chapter. The text is formatted with the chapter count,
	 * and only the confirm button sends a request.
	 */
	private void showBatchBuyAllDialog() {
		final TextView view = new TextView(activity);
		ScrollView scrollView = new ScrollView(activity);
		view.setTextColor(activity.getResources().getColor(R.color.common_black));
		view.setTextSize(20);
		view.setPadding(10, 10, 10, 10);
		view.setText(activity.getResources().getString(R.string.batch_buy_all_book,
				bookInfo.getChapterCount()));

		view.setScrollContainer(true);
		scrollView.addView(view);

		final com.tormelin.dialog.ViewDialog dialog = new com.tormelin.dialog.ViewDialog(activity,
				R.string.batch_buy_all, scrollView, R.string.cancel, R.string.common_btn_confirm);
		dialog.show();

		dialog.setListener(new com.tormelin.dialog.ViewDialog.ResultListener() {
			@Override
			public void onButton1(int arg1) {
				// Cancel closes the dialog and also finishes the host activity.
				dialog.dismiss();
				activity.finish();
			}

			@Override
			public void onButton2(int arg1) {
				if (UserSession.isLoggedIn()) {
					// Combined paid and gift balance is compared against the chapter count.
					// Example: 30 paid plus 5 gift against 40 chapters gives 35 < 40, which takes
					// the not-enough path below.
					if (UserSession.getUser().getMoney() + UserSession.getUser().getGiftMoney() >= bookInfo
							.getChapterCount()) {
						NetWriter netWriter = new NetWriter();
						netWriter.append("BookId", bookId);

						// Builds the request from the book id alone; pullCached yields a parsed
						// BuyFullBookResponse or null.
						String header = netWriter.url(20011);
						ProtocolData.BuyFullBookResponse response = netReader.pullCached(
								DataSourceType.ACT, 7001, header,
								ProtocolData.BuyFullBookResponse.class);

						if (response != null) {
							// Only resultState 10000 counts as success, and even then a missing
							// book is reported as a failure.
							if (response.resultState == 10000) {
								if (response.book != null) {
									downloadBookIfMissing(response.book);
									ToastHelper.queueShortText(activity.getResources().getString(
											R.string.batch_buy_all_success));
								} else {
									ToastHelper.queueShortText(activity.getResources().getString(
											R.string.batch_buy_all_fail));
								}
							} else {
								ToastHelper.queueShortText(response.errMsg);
							}
							// The activity closes whenever a response arrived; when the response
							// is null only the failure toast is shown and the activity stays open.
							if (activity != null) {
								activity.finish();
							}
						} else {
							ToastHelper.queueShortText(activity.getResources().getString(
									R.string.batch_buy_all_fail));
						}
					} else {
						if (activity != null) {
							MoneyNavigator.showNotEnough(activity);
							activity.finish();
						}
					}
				} else {
					// A guest is sent to the login screen, and the dialog itself is left as it is.
					Intent userIntent = new Intent(activity, UserLoginActivity.class);
					activity.startActivity(userIntent);
				}
			}
		});
	}

	/**
	 * Ignores tags that have no href. Otherwise it closes the choice dialog and passes action 3,
	 * together with the href and position, to the download listener.
	 */
	private void requestDownloadHref(MulityWMLInfo mulityWMLInfo, ChapterPosition chapterPosition) {
		if (mulityWMLInfo == null || TextUtils.isEmpty(mulityWMLInfo.href)) {
			return;
		}

		dismissDialog();
		if (DownloadHelper.isNetworkConnected()) {
			if (downloadListener != null) {
				downloadListener.onDownload(3, mulityWMLInfo.href,
						chapterPosition);
			}
		} else {
			ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
		}
	}

	
	/**
	 * Trial-chapter activities close after menu outcomes; other hosts stay open.
	 */
	private void finishIfTrialChapter() {
		if (null != activity && activity instanceof TROChapterActivity) {
			activity.finish();
		}
	}
	
	/**
	 * Records a purchased book as a local shelf entry unless one already exists, so buying again
	 * does not add a duplicate.
	 */
	private void downloadBookIfMissing(ProtocolData.Response_8002_Book book) {
		String path = StorageUtils.ensureSdcardAppDir();
		if (!TextUtils.isEmpty(path)) {
			// Uses the memory app directory when the ensured path differs from the sdcard app
			// directory, and the sdcard directory otherwise.
			if (!path.equals(StorageUtils.getSdcardAppDir())) {
				path = StorageUtils.getMemoryAppDir();
			} else {
				path = StorageUtils.getSdcardAppDir();
			}
		}
		// The entry file is named after the book plus ".ndl". Its existence is the only check for
		// whether the book was already added.
		String fileName = book.bookName + ".ndl";
		File file = new File(path, fileName);
		if (!file.exists()) {
			NdlBookHelper.saveBookInfoInternal(false, book.bookName,
					String.valueOf(book.bookId), 5, book.readOnlineHref, -1, 0, false,
					book.authComment);
			BookshelfManager.addFileFlag(file, true);
		}
	}

	private void handleProgressMessage(Message msg) {
		switch (msg.what) {
		// Reads the shared batch total instead of the message, so it shows whatever the batch task
		// has reached so far.
		case MSG_REFRESH: {
			if (progressView != null) {
				int progress = BatchPurchase.getTotal();
				progressView.setText(getProgressText(progress));
				progressView.setBackgroundResource(getDownloadIconRes(progress));
			}
			break;
		}
		case MSG_PROGRESS: {
			// arg1 holds the percentage put there by sendProgress.
			int progress = msg.arg1;

			// Edge values are forwarded as new messages, not drawn here. Zero or less becomes a
			// refresh from the batch total; 100 or more becomes a finish message with flag false,
			// which clears the view and never shows the full icon.
			if (progress <= 0) {
				sendResetProgress();
			} else if (progress >= 100) {
				sendDownloadFinished(false);
			} else {
				if (progressView != null) {
					progressView.setText(getProgressText(progress));
					progressView.setBackgroundResource(getDownloadIconRes(progress));
					// Progress becomes visible only when the host is a ContentActivity whose
					// content layout is showing; otherwise only text and icon change.
					if (activity instanceof ContentActivity
							&& ((ContentActivity) activity).isContentLayoutVisible()) {
						progressView.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		}
		case MSG_DOWNLOAD_DONE: {
			Object obj = msg.obj;
			// Only a flag of true shows 100% first. Then, after 300 ms, the view resets to the
			// themed download icon, picked by night mode, with empty text.
			if (obj != null && obj instanceof DownloadFlag && ((DownloadFlag) obj).enabled) {
				if (progressView != null) {
					progressView.setText(getProgressText(100));
					progressView.setBackgroundResource(getDownloadIconRes(100));
				}
				if (handler != null) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (progressView != null) {
								progressView.setText("");
								progressView.setBackgroundResource(ThemeResources
										.getThemeResourceId("drawable", "menu_top_download_selector",
												R.drawable.dn_day_menu_top_download_selector,
												ReadSettings.getInstance().isNightMode()));
							}
						}
					};
					handler.postDelayed(runnable, 300);
				}
			} else {
				if (progressView != null) {
					progressView.setText("");
					progressView.setBackgroundResource(ThemeResources.getThemeResourceId(
							"drawable", "menu_top_download_selector",
							R.drawable.dn_day_menu_top_download_selector,
							ReadSettings.getInstance().isNightMode()));
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Maps a percentage to one of nine icons by truncating value / 12.5. Example: 37 gives 2.96,
	 * so icon 2; 100 gives 8; 99 gives 7. Results outside 0 to 8, such as -13 or 113, keep the
	 * default drawable, which is a different resource from the one used for case 0.
	 */
	public static int getDownloadIconRes(int value) {
		int resId = R.drawable.download_waitting_0;
		int len = (int) (value / 12.5);
		switch (len) {
		case 8:
			resId = R.drawable.download_big_waitting_8;
			break;
		case 7:
			resId = R.drawable.download_big_waitting_7;
			break;
		case 6:
			resId = R.drawable.download_big_waitting_6;
			break;
		case 5:
			resId = R.drawable.download_big_waitting_5;
			break;
		case 4:
			resId = R.drawable.download_big_waitting_4;
			break;
		case 3:
			resId = R.drawable.download_big_waitting_3;
			break;
		case 2:
			resId = R.drawable.download_big_waitting_2;
			break;
		case 1:
			resId = R.drawable.download_big_waitting_1;
			break;
		case 0:
			resId = R.drawable.download_big_waitting_0;
			break;
		}
		return resId;
	}

	/**
	 * Clamps to 0 through 100 before formatting. Example: 130 shows as 100, and -5 as 0.
	 */
	private String getProgressText(int arg) {
		if (arg < 0) {
			arg = 0;
		}
		if (arg > 100) {
			arg = 100;
		}
		return ApplicationInit.appContext.getString(R.string.batch_download_progress, arg);
	}

	/**
	 * Attached to the progress view. A click there opens the menu with isSpecial set, so a catalog
	 * of priority 3 gets the purchase dialog and any other catalog gets the read menu, whatever
	 * its version.
	 */
	final private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.right_view2) {
				// 批量购买
				Analytics.logEventWithValue(activity, "40005", "目录-批量购买");
				AnalyticsHelper.reportUmengEventWithLabel(activity, "YD-CD-ML-002", "阅读-菜单-目录-批量下载");
				AnalyticsReporter.reportClickPositionTime(60020100L);

				loadMenu(true);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}

	};

	/**
	 * For views tagged with a MulityWMLInfo; other tags are ignored. requestDownloadHref already
	 * shows the no-network toast, so this listener adds only closing a trial-chapter activity when
	 * the connectivity check also fails.
	 */
	final private View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			handleViewTag(v, null);
			if (!isNetworkAvailable()) {
				finishIfTrialChapter();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	final private View.OnClickListener downloadOptionClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			Object tag = v.getTag();
			// Option index 0, 1 or 2 becomes the same onDownload action code, with no href or
			// position.
			if (tag != null && tag instanceof ChapterBuyDialogs.IndexTag) {
				switch (((ChapterBuyDialogs.IndexTag) tag).index) {
				case 0:
					Analytics.logEventWithValue(activity, "40006", "目录_菜单_下载所有免费章节");
					dismissDialog();
					if (DownloadHelper.isNetworkConnected()) {
						if (downloadListener != null) {
							downloadListener.onDownload(0, null,
									null);
						}
					} else {
						ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
						finishIfTrialChapter();
					}
					break;
				case 1:
					Analytics.logEventWithValue(activity, "40007", "目录_菜单_下载20章");
					dismissDialog();
					if (DownloadHelper.isNetworkConnected()) {
						if (downloadListener != null) {
							downloadListener.onDownload(1, null,
									null);
						}
					} else {
						ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
						finishIfTrialChapter();
					}
					break;
				case 2:
					Analytics.logEventWithValue(activity, "40008", "目录_菜单_下载剩余全部");
					dismissDialog();
					if (DownloadHelper.isNetworkConnected()) {
						if (downloadListener != null) {
							downloadListener.onDownload(2, null,
									null);
						}
					} else {
						ToastHelper.queueShortRes(R.string.common_message_netConnectFail);
					}
					// Unlike options 0 and 1, a network failure for option 2 leaves a
					// trial-chapter activity open.
					break;
				}
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);

		}
	};

	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * The send methods only post messages, so any thread may call them. The handler runs
	 * handleProgressMessage on the looper of the thread that built this object.
	 */
	public void sendDownloadFinished(boolean arg) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_DONE, new DownloadFlag(arg)));
		}
	}

	public void sendProgress(int progress) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, progress, 0));
		}
	}

	public void sendResetProgress() {
		if (handler != null) {
			handler.sendEmptyMessage(MSG_REFRESH);
		}
	}

	/**
	 * Hiding uses INVISIBLE, unlike initViews, which uses GONE.
	 */
	public void setProgressHidden(boolean isHidden) {
		if (progressView != null) {
			// Hiding uses INVISIBLE, so the view keeps its layout space.
			progressView.setVisibility(isHidden ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * initViews must run before refreshProgress, because refreshProgress does nothing until
	 * progressView is found.
	 */
	public void init() {
		initEmpty();
		initViews();
		refreshProgress();
	}

	public boolean isDownloadable() {
		// Becomes true only once the catalog reports it has loaded, or when there is no catalog at
		// all.
		return bookInfo == null || bookInfo.isLoaded();
	}

	public boolean isNetworkAvailable() {
		boolean available = false;

		// Without an activity there is no ConnectivityManager, so the result is false. No active
		// network also gives false.
		if (activity != null) {
			ConnectivityManager connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null) {
				available = info.isAvailable();
			}
		}

		return available;
	}

	/**
	 * Picks the newer BatchBuyDialog when the logged-in user has the new batch flag, and
	 * BuyChapterDialog otherwise. Both receive the same click listeners and catalog data.
	 */
	public void showReadMenu(boolean isSpecial) {
		UserSession2 user = UserSession.getUser();
		if (user != null && user.isNewBatchBuy) {
			new BatchBuyDialog(activity, bookId, downloadClickListener, downloadOptionClickListener,
					chapterIndex, isDownloadable(), getBookTag(), getWmlInfoList(), sourceFrom) {
				@Override
				public void onDismiss() {
					// The newer dialog also clears the activity's waiting indicators on dismiss
					// before closing a trial-chapter host.
					if (ChapterBatchMenu.this.activity instanceof com.tormelin.frame.activity.BaseActivity) {
						((com.tormelin.frame.activity.BaseActivity) ChapterBatchMenu.this.activity).hideWaitingAll();
					}
					if (null != ChapterBatchMenu.this.activity
							&& ChapterBatchMenu.this.activity instanceof TROChapterActivity) {
						ChapterBatchMenu.this.activity.finish();
					}
				}
			}.show();
		} else {
			new BuyChapterDialog(activity, bookId, downloadClickListener,
					downloadOptionClickListener, chapterIndex, isDownloadable(), getBookTag(),
					getWmlInfoList(), sourceFrom) {
				@Override
				public void onDismiss() {
					if (null != ChapterBatchMenu.this.activity
							&& ChapterBatchMenu.this.activity instanceof TROChapterActivity) {
						ChapterBatchMenu.this.activity.finish();
					}
				}
			}.show();
		}
	}

	public void loadMenu(final boolean isSpecial) {
		// Without a data manager no menu can be chosen, so the call does nothing.
		if (netReader == null) {
			return;
		}

		if (!BatchPurchase.isTaskAlive()) {
			dismissDialog();
			ZoneConfig.loadZoneConfig(netReader, false, new DataListener<ProtocolData.Response_10011>() {
				@Override
				public void onPulled(int requestType, ProtocolData.Response_10011 zoneResponse,
						DataResult result) {
					// The zone config setting is passed to showReadMenu.
					boolean mSpecial = zoneResponse.isAutoPandaMulityWML != 0;
					if (bookInfo != null) {
						if (bookInfo instanceof ChapterCatalog) {
							// A catalog of priority 0, or a call with isSpecial set, always gets a
							// dialog: priority 3 gets the purchase dialog and anything else the
							// read menu. Otherwise a finished version 1 book or priority 3 gets
							// the purchase dialog, version 2 or priority 2 buys straight away, and
							// everything else gets the read menu. Example: priority 1, version 1,
							// unfinished, not special, falls through to the read menu.
							if (bookInfo.getPriority() == 0 || isSpecial) {
								if(bookInfo.getPriority() == 3){
									showBuyChapterDialog();
								}else{
									showReadMenu(mSpecial);
								}
							} else if ((bookInfo.getVersion() == 1
									&& bookInfo.isFinished())
									|| bookInfo.getPriority() == 3) {
								showBuyChapterDialog();
							} else if (bookInfo.getVersion() == 2
									|| bookInfo.getPriority() == 2) {
								// 整本购买
								NetWriter netWriter = new NetWriter();
								netWriter.append("BookId", bookId);

								String header = netWriter.url(20011);
								ProtocolData.BuyFullBookResponse response = netReader.pullCached(
										DataSourceType.ACT, 7001, header,
										ProtocolData.BuyFullBookResponse.class);

								if (response != null
										&& response.resultState == 10000) {
									if (response.book != null) {
										downloadBookIfMissing(response.book);
										ToastHelper.queueShortText(activity.getResources()
												.getString(R.string.batch_buy_all_success));
									} else {
										ToastHelper.queueShortText(activity.getResources()
												.getString(R.string.batch_buy_all_fail));
									}
								} else {
									ToastHelper.queueShortRes(R.string.network_error);
								}
								if (activity != null) {
									activity.finish();
								}
							} else {
								showReadMenu(mSpecial);
							}
						} else if (bookInfo instanceof EmptyChapterDataSource) {
						}
					}
				}

				@Override
				public void onException(int requestType, int code, DataResult result, Throwable throwable) {
					DataListenerHelper.notifyException(this, requestType, code, result, throwable);
				}

				@Override
				public void onError(int requestType, int code, DataResult result) {
				}
			});
		} else {
			// A running batch task replaces the purchase flow with a two-item choice dialog, and
			// any earlier choice dialog is closed first.
			dismissDialog();
			dialog = new ArrayChoiceDialog(activity, R.string.button_menu,
					R.array.guest_delete_download) {
				@Override
				protected void onDismiss() {
					finishIfTrialChapter();
				}
			};
			((ArrayChoiceDialog) dialog)
					.setItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						@SensorsDataInstrumented
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							// Position 0 goes to the request listener as action 0 with no params,
							// position 1 goes to the action listener, and the dialog is dismissed
							// after either.
							switch (position) {
							case 0:
								if (requestListener != null) {
									requestListener.onRequest(0, null);
								}
								break;
							case 1:
								if (actionListener != null) {
									actionListener.onAction();
								}
								break;
							}
							dismissDialog();
							SensorsDataAutoTrackHelper.trackListView(parent, view, position);
						}

					});
			((ArrayChoiceDialog) dialog).show();
		}
	}

	/**
	 * Makes the view visible at once, but shows text only while a batch task is alive.
	 */
	public void refreshProgress() {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);

			boolean isFetching = BatchPurchase.isTaskAlive();
			int progress = BatchPurchase.getTotal();
			progressView.setText(isFetching ? getProgressText(progress) : "");
		}

	}

	/**
	 * Messages still queued on the handler after this touch only progressView and never the
	 * activity.
	 */
	public void release() {
		dismissDialog();

		activity = null;
	}

	public void setSourceFrom(String sourceFrom) {
		this.sourceFrom = sourceFrom;
	}

	public void setActionListener(OnActionListener listener) {
		this.actionListener = listener;
	}

	public void setDownloadListener(OnDownloadListener listener) {
		this.downloadListener = listener;
	}

	public void setRequestListener(OnRequestListener listener) {
		this.requestListener = listener;
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void handleViewTag(View view, ChapterPosition position) {
		Object tag = view.getTag();
		// Views without a MulityWMLInfo tag are ignored.
		if (tag == null || !(tag instanceof MulityWMLInfo)) {
			return;
		}

		requestDownloadHref((MulityWMLInfo) tag, position);
	}

	private WeakHandler handler = new WeakHandler(this);

	/**
	 * Holds the menu through a WeakReference, so pending messages do not keep it alive; once it
	 * has been collected, messages are dropped.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<ChapterBatchMenu> owner;

		public WeakHandler(ChapterBatchMenu batchMenu) {
			owner = new WeakReference<ChapterBatchMenu>(batchMenu);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (owner.get() != null) {
				owner.get().handleProgressMessage(msg);
			}
		}

	}

	/**
	 * Message payload for a finished download. enabled true means the download completed and 100%
	 * should be shown briefly.
	 */
	private class DownloadFlag {
		public boolean enabled;

		public DownloadFlag(boolean arg) {
			this.enabled = arg;
		}

	}

	public interface OnActionListener {
		void onAction();
	}

	/**
	 * In the shown code only onDownload is called: action codes 0 to 2 come from the option rows
	 * with null href and position, and code 3 comes from a tagged view with its href and position.
	 */
	public interface OnDownloadListener {
		/**
		 * 下载状态准备
		 */
		void onPrepare();

		/**
		 * 下载刷新
		 */
		void onRefresh();

		void onDownload(int action, String href, ChapterPosition chapterPosition);
	}

	public interface OnRequestListener {
		/**
		 * Called here only with action 0 and null params, from the first row of the choice dialog.
		 */
		void onRequest(int action, String params);
	}

	public String getBookId() {
		return bookId;
	}

	public String getBookTag() {
		// Uses the catalog's previous token as the book tag passed to the purchase dialogs.
		return bookInfo != null ? bookInfo.getPrevToken() : "";
	}

	public ChapterDataSource getBookInfo() {
		return bookInfo;
	}

	public ArrayList<MulityWMLInfo> getWmlInfoList() {
		return bookInfo != null ? bookInfo.getWmlInfoList() : null;
	}
}
