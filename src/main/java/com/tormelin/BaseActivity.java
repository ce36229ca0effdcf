/*
 * Base screen for the app's activities: it tracks whether the user is inside the app or away in
 * the static mIsFromOtherApplication flag, moving it from screen on/off broadcasts, phone-call
 * state and the pause/resume cycle. onResume runs queued ResumeOperation callbacks, pushes the
 * activity onto ActivityStack and, in power-saving mode, binds ModeSetService and listens to
 * battery broadcasts; onPause undoes the binding and reruns the away checks. Shared helpers add,
 * check and delete bookmarks through the progress database and show end-of-download dialogs that
 * may swap an old ndl book for the downloaded file. finish and supposeExitChangdu decide whether
 * closing this screen steps back inside the Changdu group or ends the app's last screen.
 */
package com.tormelin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookShelfItem;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.CommonUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.PhoneInfo;
import com.tormelin.changdulib.parser.ndb.Callback;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.NetErrorTips;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.database.BookmarkStore;
import com.tormelin.database.CoverDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadHelper;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.home.Changdu;
import com.tormelin.home.NotificationScheduler;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.os.ViewUtils;
import com.tormelin.setting.ModeSet;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.settingservice.ModeClient;
import com.tormelin.setting.settingservice.ModeService;
import com.tormelin.setting.settingservice.ModeSetService;
import com.tormelin.ui.navbar.NavBarCallbacks;
import com.tormelin.ui.navbar.NavBarColor;
import com.tormelin.zone.AdResourceUpdater;
import com.tormelin.zone.BookStoreActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Subclasses report their kind through getActivityType, and that value drives the
 * reader-replacement step in onCreate, the waiting-dialog step in onPause and the stack searches
 * in the download dialogs.
 */
public class BaseActivity extends com.tormelin.frame.activity.BaseActivity implements WaitingHost, ActivityCompat.OnRequestPermissionsResultCallback {

	private class FlagHolder {
		public boolean flag;

		public FlagHolder(boolean flag) {
			this.flag = flag;
		}
	}

	/**
	 * Holds its activity only through a WeakReference, so the listener registered with the
	 * telephony service does not by itself keep a finished activity from being collected.
	 */
	public static class PhoneCallListener extends PhoneStateListener {
		private WeakReference<BaseActivity> activityRef;
		/**
		 * Latches to true on ringing and stays true until resetCallIn, which onResume calls, so
		 * resumeOrgSet and resetPreferences can see that a call rang while this screen was in
		 * front.
		 */
		private boolean callIn = false;

		public PhoneCallListener(BaseActivity parent) {
			activityRef = new WeakReference<BaseActivity>(parent);
		}

		public boolean getCallIn() {
			return callIn;
		}

		public void resetCallIn() {
			callIn = false;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Forwards only while the activity still exists; the off-hook state falls into the
				// default branch and is ignored.
				if (activityRef != null && activityRef.get() != null)
					activityRef.get().onCallEnd();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				callIn = true;
				if (activityRef != null && activityRef.get() != null) {
					activityRef.get().onCallIn();
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * The value is handed back to each callback: execute runs once when the operation is added,
	 * onResume2 runs on every later onResume, and isDone is checked right after onResume2 to
	 * decide whether the operation is dropped.
	 */
	public static abstract class ResumeOperation<T> {
		public T value;

		public ResumeOperation(T t) {
			value = t;
		}
		
		public abstract void execute(T value);
		public abstract void onResume2(T value);
		public abstract boolean isDone(T value);
	}

	/**
	 * FROM_NONE is only the starting state; savePreferences sets FROM_APP (user is in the app) and
	 * resetPreferences sets FROM_OTHER (user has left).
	 */
	public static final int FROM_NONE = -1;
	public static final int FROM_APP = 0;
	public static final int FROM_OTHER = 1;
	protected static boolean isFromBrowser;
	/**
	 * Static, so all instances share one back-click timer; onResume resets it to the current time.
	 */
	private static long lastClickTime;
	public static final String EPUB_SUFFIX = "epub";
	public static final int DIALOG_DOWNLOAD_END = 44410;

	/**
	 * Static, so the in-app or away state is shared by every screen rather than kept per activity.
	 */
	private static int mIsFromOtherApplication = FROM_NONE;
	/**
	 * Static, so a value set through setSystemScreenLight on any instance is read by all.
	 */
	private static int systemScreenLight = 30;
	/**
	 * Results returned by addBookmark: NONE when a bookmark already exists at that position,
	 * SUCCESS when stored, FAIL when the store rejects it or throws.
	 */
	public static final int ADD_BOOKMARK_NONE = 0;
	public static final int ADD_BOOKMARK_SUCCESS = 1;
	public static final int ADD_BOOKMARK_FAIL = -1;
	protected int screen_set;
    /**
     * Default gap in milliseconds used by canClickBack().
     */
    private final long click_interval_time = 300;
	protected String skin;
    protected boolean isPhoneCallIn;
	protected String mSkinName;
	protected ModeService modeService = null;
	protected boolean isEnable = false;
	protected PhoneCallListener phoneListener;
	protected ReadSettings settingContent = ReadSettings.getInstance();
	protected Context mContext;
	/**
	 * True only between an onResume that bound ModeSetService and registered the battery receiver
	 * and the next onPause, which uses it to unbind and unregister both.
	 */
	protected boolean isbind = false;
	/**
	 * Counts low-battery broadcasts; once it is 1, later low readings return early, so the switch
	 * to manual mode and its toast happen once for this instance.
	 */
	protected int batteryRemain = 0;
	protected boolean isCreated = false;
	/**
	 * Read by onResume: a main activity whose count equals 1 is marked as in-app even when the
	 * static flag already says FROM_APP.
	 */
	protected int mainCreateCount = 0;
	/**
	 * Set by setScreen for orientation values 0 to 2; when true, onDestroy keeps the stored screen
	 * properties instead of clearing them.
	 */
	protected boolean keepProperties = false;
	/**
	 * Keyed by caller id and kept in insertion order, so onResume runs the operations in the order
	 * they were added; onDestroy sets it to null.
	 */
	private LinkedHashMap<Integer, ResumeOperation<?>> resumeOpera= new LinkedHashMap<Integer, ResumeOperation<?>>();
	/**
	 * Together with lastPauseTime, lets onResume tell a resume after a pause of more than 1000 ms
	 * from a brief one.
	 */
	private boolean hasPause = false;
	private long lastPauseTime = 0;

	private void deleteNdlBook(File book) {
		BookshelfUtils.deleteBookFile(book, DatabaseManager.getProgressDatabase(),
				DatabaseManager.getShelfDatabase());
	}

	/**
	 * Runs on the UI thread after the mode service pings: the auto power mode is refreshed first
	 * so the brightness applied next matches the current mode.
	 */
	private void doBaseHandle() {
		SavePower.getInstance().updateAutoMode();
		SavePower.getInstance().applyModeBrightness(this);
	}

	/**
	 * When a text reader is on the stack and this screen is not a TextViewerActivity, the reader's
	 * pending static arguments are cleared so they are not picked up later by another screen.
	 */
	private void resetTextTempState(){
		// 带阅读页
		if (ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
			@Override
			public boolean test(BaseActivity target) {
				return target != null && target.getActivityType() == ViewType.text_view;
			}
		}) != null){
			if (!(this instanceof TextViewerActivity)) { // 非阅读页
				TextViewerActivity.pendingArgs = null;
			}
		}
	}

	/**
	 * Ensures a call listener exists, then marks the user as away when the app is no longer valid,
	 * the keyguard is locked, or a call rang; if the mode service was bound and the app is no
	 * longer valid, saved power settings are also restored.
	 */
	private void resumeOrgSet(boolean isBind) {
		if (phoneListener == null) {
			phoneListener = new PhoneCallListener(this);
		}

		if (!ActivityStack.isAppValid() || AppUtils.isKeyguardLocked() || phoneListener.getCallIn()) {
			resetPreferences();
		}
		if (isBind) {
			// 如果程序没有在运行，设置还屏…
			if (!ActivityStack.isAppValid()) {
				SavePower.getInstance().restoreSettings(this, true, false);
			}
		}
	}

	/**
	 * Imports covers for the new path, copies the old file's cover info into an empty
	 * BookShelfItem and saves it under the new path, so the downloaded book keeps the cover of the
	 * book it replaces.
	 */
	private void updateCover(File oldFile, File newFile) {
		CoverDatabase cvdb = DatabaseManager.getCoverDatabase();
		if (cvdb != null) {
			cvdb.importCovers("", newFile.getAbsolutePath());
			BookShelfItem item = new BookShelfItem();
			cvdb.fillCoverInfo(oldFile.getAbsolutePath(), item);
			cvdb.saveCover(item, newFile.getAbsolutePath(), true);
		}
	}

	/**
	 * ping hands doBaseHandle to runOnUiThread, so it runs on the UI thread whatever thread calls
	 * ping; asBinder returns null.
	 */
	private ModeClient client = new ModeClient() {

		@Override
		public void ping() throws RemoteException {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					doBaseHandle();
				}
			});
		}

		@Override
		public IBinder asBinder() {
			return null;
		}

	};

	/**
	 * On connect the binder is wrapped as a ModeService and this activity's client is registered;
	 * on disconnect only the main activity unregisters, and any error in either step is logged.
	 */
	protected ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			modeService = ModeService.ModeServiceStub.asInterface(service);
			try {
				modeService.registerClient(client);
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			try {
				if (isMainActivity()) {
					modeService.unregisterClient();
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	};

	/**
	 * Reads the "level" extra, defaulting to 0, so a broadcast without it counts as low; for
	 * example a first level of 15 sets manual mode and queues the toast, a later 12 returns early,
	 * and a 50 resumes auto mode with errors ignored.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
			int level = intent.getIntExtra("level", 0);
			if (level < 20) {
				if (batteryRemain == 0)
					batteryRemain++;
				else
					return;
				SavePower.getInstance().setManualMode();
				ToastHelper.queueLongRes(R.string.set_lowPower);
			} else {
				try {
					SavePower.getInstance().resumeAutoMode();
				} catch (Exception ex) {
				}
			}
		}
	};

	/**
	 * percent is a fraction: 0.456 becomes 45 after multiplying by 100 and truncating; layount
	 * serves as sort order, read position and the key for the duplicate check; a failing database
	 * call is logged and yields ADD_BOOKMARK_FAIL.
	 */
	protected int addBookmark(String bookPath, String bookMarkLabel, long createTime, float percent, int layount) {
		BookmarkStore bookmarkStore = DatabaseManager.getProgressDatabase();
		int result = ADD_BOOKMARK_FAIL;
		try {
			FavoriteItem f = new FavoriteItem();
			f.setCreateTime(createTime);
			f.setSummary(bookMarkLabel);
			f.setPercent((int) (percent * 100));
			f.setTimestamp(System.currentTimeMillis());
			f.setSortOrder(layount);
			f.setReadPosition(layount);
			f.setPath(bookPath);
			if (!bookmarkStore.isSectionFree(bookPath, layount)) {
				ToastHelper.showCustomRes(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER, Toast.LENGTH_SHORT);
				result = ADD_BOOKMARK_NONE;
			} else {
				if (bookmarkStore.addBookmark(f)) {
					ToastHelper.showCustomRes(R.string.textBrowser_label_addSuccess, Gravity.CENTER, Toast.LENGTH_SHORT);
					result = ADD_BOOKMARK_SUCCESS;
				} else {
					ToastHelper.showCustomRes(R.string.textBrowser_label_addFail, Gravity.CENTER, Toast.LENGTH_SHORT);
				}
			}

		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

	/**
	 * A null operation is ignored; an existing entry with the same id is replaced, and execute
	 * runs right away; after onDestroy the map is null, so put throws a NullPointerException that
	 * is caught, and execute still runs.
	 */
	public void appendResumeEvent(int id, ResumeOperation operationResume) {
		if (operationResume != null) {
			try {
				resumeOpera.put(id, operationResume);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			operationResume.execute(operationResume.value);
		}
	}

	public boolean canClickBack() {
		return canClickBack(click_interval_time);
	}

	/**
	 * Called from resetPreferences when the user leaves the app.
	 */
	protected void cleanEyestrain() {
		// 子类重载处理护眼功能
	}

	/**
	 * Passes null as the second argument to deleteBookmark; any exception is logged and reported
	 * as false.
	 */
	protected boolean deleteBookMark(final String bookPath, final int position, String bookPart, long bookMarkPosition,
			int bookPosistion, int chapterIndex) {
		BookmarkStore bookmarkStore = DatabaseManager.getProgressDatabase();
		try {
			return bookmarkStore.deleteBookmark(bookPath, null, position, bookPart, bookMarkPosition, bookPosistion, chapterIndex);
		} catch (Exception ex) {
			Logger.error(ex);
			return false;
		}
	}

	/**
	 * Final, so every subclass routes actions through the one listener held by
	 * ActivityHandlerHolder.
	 */
	@Override
	public final void executeNdAction(String action) {
		ActivityHandlerHolder.getListener().handle(this, action);
	}

	@Override
	public Activity getActivity() {
		// 兼容 activity group
		return this;
	}

	/**
	 * Default type; subclasses override it, and the result decides which branches onCreate,
	 * onPause and the stack searches take.
	 */
	public ViewType getActivityType() {
		return ViewType.other;
	}

	public Activity getParentOrSelfActivity() {
		return isChildActivity() ? getParent() : this;
	}

	public int getSystemScreenLight() {
		return systemScreenLight;
	}

	/**
	 * Returns false both when no bookmark matches and when the lookup throws.
	 */
	protected boolean hasBookMark(final String bookPath, final long chapterPosition, int type) {
		BookmarkStore bookmarkStore = DatabaseManager.getProgressDatabase();
		try {
			return bookmarkStore.exists(bookPath, chapterPosition, type);
		} catch (Exception e) {
			Logger.error(e);
		}
		return false;
	}

	/**
	 * The return type is inferred from the call site, so callers get a typed view without a cast.
	 */
	public <T extends View> T find(int id) {
		return findViewById(id);
	}

	/**
	 * 支持栈中结束一个ACTIVITY
	 *
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Inside the Changdu group, when the group can resume this child and it is not the book
		// store, the group steps back within itself instead of finishing; otherwise, if this is
		// the app's last screen, static state is cleared, the ad timer stops and the user is
		// marked away before the real finish and exit animation.
		if (getParent() != null && getParent() instanceof Changdu && AbstractActivityGroup.ActivityGroupUtils.canActivityResume(this) && !(this instanceof BookStoreActivity)) {
			AbstractActivityGroup.ActivityGroupUtils.goBackInChild(this);
		} else {
			if (supposeExitChangdu()) {
				isFromBrowser = false;

				AdResourceUpdater.stopTimer();

				resetPreferences();
			}
			super.finish();
			exitAnimation();
		}
		Logger.debug("$$  finish activity: " + this.getClass().getSimpleName());
	}
	
	/**
	 * Returns false, so the base class does not take the special finish path.
	 */
	@Override
	protected boolean finishSpecify() {
		return false;
	}

    /**
     * Returns true only when an earlier click was recorded and more than intervalMillis has
     * passed; the time is stored on every call, for example clicks at 1000 then 1250 with a 300 ms
     * gap give false, and a further one at 1600 gives true.
     */
    public boolean canClickBack(long intervalMillis) {
		boolean isClickable;
		long time = System.currentTimeMillis();
		isClickable = lastClickTime > 0 && time - lastClickTime > intervalMillis;
		lastClickTime = time;
		return isClickable;
    }
	/**
	 * Finishes through the parent class directly, skipping the group-navigation and app-exit steps
	 * in finish.
	 */
	public void finishBySuper() {
		super.finish();
	}

	public boolean isChildActivity() {
		return getParent() != null;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public boolean isInChangduActivityGroup() {
		return isInChangduActivityGroup(getParent());
	}

	public boolean isInChangduActivityGroup(Activity activity) {
		return activity != null && activity instanceof Changdu;
	}

	/**
	 * Only the bookshelf counts as main, which affects unregistering from the mode service,
	 * supposeExitChangdu and the save step in onResume.
	 */
	public boolean isMainActivity() {
		return this instanceof BookShelfActivity;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fields are ready for anything the parent calls during
        // creation.
        isPhoneCallIn = false;
        mContext = this;

		super.onCreate(savedInstanceState);
		ViewUtils.setup(this);
		// Runs after ViewUtils.setup so the rest of creation sees a font scale of 1.
		requestDefaultScaledDensity();

		isCreated = true;

		if (getActivityType() == ViewType.view_image) {
			ReadSettings.resetForImageView();
		}
		// A restored instance gets back the ModeSet saved by onSaveInstanceState under
		// "systemSet"; a fresh one reads the current set.
		if (savedInstanceState != null) {
			SavePower.setModeSet((ModeSet) savedInstanceState.getParcelable("systemSet"));
		} else {
			SavePower.getModeSet();
		}
		registerScreenChangeReceiver();
		// Opening any reader-type screen finishes an earlier text reader found on the stack,
		// unless that reader is this activity.
		if (ViewType.text_view.equals(getActivityType()) || ViewType.magazine.equals(getActivityType()) || ViewType.magazine_online.equals(getActivityType())
				|| ViewType.comic.equals(getActivityType()) || ViewType.cartoon_online.equals(getActivityType())) {
			final BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
				@Override
				public boolean test(BaseActivity target) {
					return target != null && target.getActivityType() == ViewType.text_view;
				}
			});
			if (activity != null && activity != this){
				activity.finish();
			}
		}
		resetTextTempState();
		enterAnimation();

		try {
			// Called after super.onCreate, so it may throw if content is already set; the error is
			// swallowed.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Throwable ex) {
			// java.lang.AndroidRuntimeException: requestFeature() must be called
			// before adding content
		}
	}

	/**
	 * Called by PhoneCallListener when the phone returns to idle; subclasses override it.
	 */
	protected void onCallEnd() {
	}

	/**
	 * Called by PhoneCallListener when the phone starts ringing; subclasses override it.
	 */
	protected void onCallIn() {
	}

	@Override
	protected void onDestroy() {
		// The map is nulled after clearing; any later appendResumeEvent only reaches the
		// NullPointerException it catches.
		resumeOpera.clear();
		resumeOpera = null;
		unregisterScreenChangeReceiver();
		super.onDestroy();
		ReadSettings.getInstance().release();

		ActivityStack.getInstance().removeAndGet(this);
		// keepProperties is set by setScreen for orientation values 0 to 2.
		if (!keepProperties) {
			CommonUtils.ScreenProperties.clear(this);
		}
	}

	/**
	 * A null info only shows a toast; otherwise the yes button opens the file, then finishes the
	 * first stacked screen whose type is not in the excluded list when AppUtils.isNotBookShelf
	 * allows it, and the no button refreshes the shelf when this screen is the bookshelf.
	 */
	public void onDownloadComplete(DownloadData info) {
		if (info != null) {
			BaseDialog.ActionListDialog dlg = new BaseDialog.ActionListDialog(this);
			dlg.setTitle(R.string.title_download_end);

			ScrollView sv = new ScrollView(this);
			TextView tv = new TextView(this);
			tv.setTextColor(getResources().getColor(R.color.common_black));
			tv.setTextSize(20);
			tv.setPadding(10, 10, 10, 10);
			tv.setText(DownloadHelper.getDownloadEndMessage(info.getName(), info.getType()));

			tv.setScrollContainer(true);
			sv.addView(tv);

			dlg.setView(sv);
			dlg.setPositiveButton(R.string.btn_yes_download_end, new DialogInterface.OnClickListener() {

				/**
				 * 添加书籍到抽屉并 打开该书
				 */
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					if(info != null) {
						String path = info.getPath();
						// 普通文件
						FileBrowserHelper.create(BaseActivity.this).openFile(new File(path));
						
						BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
							@Override
							public boolean test(BaseActivity target) {
								ViewType type = target.getActivityType();
						    	 return !(ViewType.info_browser.equals(type)
						    			 || ViewType.other.equals(type)
						    			 || ViewType.typeface.equals(type)
						    			 || ViewType.download_panel.equals(type)
						    			 || ViewType.synchro_dialog.equals(type)
						    			 || ViewType.synchro_shelf.equals(type)
						    			 || ViewType.bookshelf.equals(type)
						    			 || ViewType.bookshop.equals(type));
							}
						});
				        if (AppUtils.isNotBookShelf(activity)) {
				        	activity.finish();
				        }
					}
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			dlg.setNegativeButton(R.string.btn_no_download_end, new DialogInterface.OnClickListener() {
				@Override
				@SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (BaseActivity.this != null && BaseActivity.this instanceof BookShelfActivity) {
						((BookShelfActivity) BaseActivity.this).sendRefreshMessage();
					}
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});

			dlg.show();
		} else {
			ToastHelper.queueShortRes(R.string.title_download_end);
		}

	}

	/**
	 * A null suffix means the path ended in neither ".umd" nor ".epub" and only the suffix-error
	 * toast is shown; info must not be null here.
	 */
	public void onDownloadComplete_book(DownloadData info, String suffix, boolean isShowWindow) {
		if (suffix != null) {
			ReadingDatabase db = DatabaseManager.getShelfDatabase();
			// replaceAll reads suffix as a regex and replaces only a match at the end of the path,
			// so the directory stays. For example, "/books/epub/a.epub" becomes "/books/epub/a.ndl".
			String tempName = info.getPath().replaceAll(suffix + "$", "ndl");
			File ndlFile = new File(tempName);
			File downloadedFile = new File(info.getPath());
			// An existing ndl file means the download replaces that book: its cover record and
			// cover file are moved to the downloaded path before deleteNdlBook removes the ndl
			// book and its records.
			if (ndlFile.exists()) {// 更新
				// The cover record is copied only when the shelf has a history record for this id
				// and the downloaded file is really on disk.
				if (db.getHistoryRecordByBook(info.getId()) != null && downloadedFile.exists()) {
					updateCover(ndlFile, downloadedFile);
				}
				String ndlPath = BookshelfUtils.getCoverPath(tempName);
				String epubPath = BookshelfUtils.getCoverPath(info.getPath());
				if (ndlPath != null && new File(ndlPath).exists()) {
					new File(ndlPath).renameTo(new File(epubPath));
				}
				deleteNdlBook(ndlFile);
			}
			// When isShowWindow is false the file replacement still happens but no dialog appears.
			if (isShowWindow) {
				BaseDialog.ActionListDialog dlg = new BaseDialog.ActionListDialog(this);
				dlg.setTitle(R.string.title_download_end);

				ScrollView sv = new ScrollView(this);
				TextView tv = new TextView(this);
				tv.setTextColor(getResources().getColor(R.color.common_black));
				tv.setTextSize(20);
				tv.setPadding(10, 10, 10, 10);
				tv.setText(DownloadHelper.getDownloadEndMessage(info.getName(), info.getType()));

				tv.setScrollContainer(true);
				sv.addView(tv);

				dlg.setView(sv);
				dlg.setPositiveButton(R.string.btn_yes_download_end, new DialogInterface.OnClickListener() {

					/**
					 * 添加书籍到抽屉并 打开该书
					 */
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						{
							if(info != null) {
								String path = info.getPath();
								// 普通文件
								FileBrowserHelper.create(BaseActivity.this).openFile(new File(path));
								
								BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {
									@Override
									public boolean test(BaseActivity target) {
										ViewType type = target.getActivityType();
								    	 return !(ViewType.info_browser.equals(type)
								    			 || ViewType.other.equals(type)
								    			 || ViewType.typeface.equals(type)
								    			 || ViewType.download_panel.equals(type)
								    			 || ViewType.synchro_dialog.equals(type)
								    			 || ViewType.synchro_shelf.equals(type)
								    			 || ViewType.bookshelf.equals(type)
								    			 || ViewType.bookshop.equals(type));
									}
								});
						        if (AppUtils.isNotBookShelf(activity)) {
						        	activity.finish();
						        }
							}
						}
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
				dlg.setNegativeButton(R.string.btn_no_download_end, new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (BaseActivity.this != null && BaseActivity.this instanceof BookShelfActivity) {
							((BookShelfActivity) BaseActivity.this).sendRefreshMessage();
						}
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});

				dlg.show();
			}
		} else {
			ToastHelper.queueShortRes(R.string.download_suffix_error);
		}

	}

	/**
	 * The match is case-sensitive, so "a.EPUB" or "a.txt" gives a null suffix and the error toast
	 * from the three-argument overload.
	 */
	public void onDownloadComplete_book(DownloadData info) {
		if (info != null) {
			// 下载完成后替换图书
			String suffix = null;
			if (info.getPath().endsWith(".umd")) {
				suffix = "umd";
			} else if (info.getPath().endsWith(".epub")) {
				suffix = "epub";
			}
			onDownloadComplete_book(info, suffix,true);
		} else {
			ToastHelper.queueShortRes(R.string.title_download_end);
		}
	}

	/**
	 * Same suffix choice as the one-argument overload, but the caller decides whether the
	 * end-of-download dialog is shown.
	 */
	public void onDownloadComplete_book(DownloadData info,boolean isShowWindow) {
		if (info != null) {
			// 下载完成后替换图书
			String suffix = null;
			if (info.getPath().endsWith(".umd")) {
				suffix = "umd";
			} else if (info.getPath().endsWith(".epub")) {
				suffix = "epub";
			}
			onDownloadComplete_book(info, suffix, isShowWindow);
		} else {
			ToastHelper.queueShortRes(R.string.title_download_end);
		}
	}

	@Override
	protected void onPause() {
		isEnable = false;
		super.onPause();
		try {
			// Errors from hiding the waiting view are printed and do not stop onPause.
			hideWaiting();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hasPause = true;
		lastPauseTime = System.currentTimeMillis();
		Analytics.beginSession(this);
		// The bookshelf and epub download screens skip this second hide.
		if (getActivityType() != ViewType.bookshelf && getActivityType() != ViewType.epub_download) {
			hideWaiting();
		}

		// Call-state updates stop while paused; onResume registers the listener again.
		PhoneInfo.listenPhoneState(this, phoneListener, PhoneStateListener.LISTEN_NONE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			resumeOrgSet(isbind);
		} else {
			// The flag is copied now because it is cleared a few lines below, before the delayed
			// runnable reads it.
			final boolean bound = isbind;
			// 延时 500ms 执行
			runOnUiThread(new Runnable() {
				public void run() {
					resumeOrgSet(bound);
				}
			}, 500);
		}

		// Undoes what onResume set up in power-saving mode, and clears the flag so a second pause
		// does not unbind again.
		if (isbind) {
			isbind = false;
			unbindService(conn);
			unregisterReceiver(mBatInfoReceiver);
		}
		if(isChildActivity()){
			
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Called by onResume only after a pause that lasted more than 1000 ms.
	 */
	protected void onResumeFromPause(){
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For example a pause at 10000 ms and a resume at 11500 ms gives 1500 > 1000, so
		// onResumeFromPause runs.
		if(hasPause && System.currentTimeMillis() - lastPauseTime > 1000){
			onResumeFromPause();
		}
		// Resetting the shared timer makes a back click within 300 ms of resuming return false.
		lastClickTime = System.currentTimeMillis();
        Analytics.endSession(this);
		// The iterator's own remove is used so finished operations can be dropped while the map is
		// being walked.
		Iterator<Map.Entry<Integer, ResumeOperation<?>>> iter = resumeOpera.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Integer, ResumeOperation<?>> entry = iter.next();
			ResumeOperation opera = entry.getValue();
			opera.onResume2(opera.value);
			if (opera.isDone(opera.value)){
				iter.remove();
			}
		}
		isEnable = true;
		ActivityStack.getInstance().push(this);

		if (phoneListener == null) {
			phoneListener = new PhoneCallListener(this);
		}
		// A fresh resume starts with no recorded call; the listener then sets callIn again if the
		// phone rings.
		phoneListener.resetCallIn();
		isPhoneCallIn = false;
		PhoneInfo.listenPhoneState(this, phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		// Marks the user as back in the app when they were away or the state is still FROM_NONE,
		// and on a main activity whose mainCreateCount is 1.
		if ((isMainActivity() && mainCreateCount == 1) || mIsFromOtherApplication != FROM_APP) {
			savePreferences();
		}
		// Cancels the repeating notification that resetPreferences schedules when the user leaves.
		NotificationScheduler.cancelRepeat();

		if (getActivityType() == ViewType.view_image) {
			ReadSettings.resetForImageView();
		}
		if (settingContent == null) {
			settingContent = ReadSettings.getInstance();
		}

		if (AppConfig.debugLog) {
			Logger.debug("=============================" + this.toString());
		}

		Logger.debug("$$  *** is battery low: " + (settingContent.getPowerMode() == SavePower.version));
		// Only in power-saving mode: Wi-Fi is updated, and unless the power mode is fixed, a
		// SuperViewerActivity also listens to the battery and binds ModeSetService, setting isbind
		// so onPause undoes both.
		if (settingContent.getPowerMode() == SavePower.version) {
			SavePower savePower = SavePower.getInstance();
			savePower.updateWifi(this, savePower.isWifiOn());

			if (!ReadSettings.getInstance().isPowerModeFixed()) {
				if (this instanceof SuperViewerActivity) {
					isbind = true;
					Intent intent = new Intent(this, ModeSetService.class);
					registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
					bindService(intent, conn, Context.BIND_AUTO_CREATE);
				}
			}
		}
		
		// Screens that report night mode get night colors on the navigation bar on each resume.
		if (this instanceof NavBarCallbacks.NightModeChecker) {
			if (((NavBarCallbacks.NightModeChecker) this).isNightMode()) {
				NavBarColor.applyNightColor(getWindow());
			}
		}
		if(isChildActivity()){
			
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under "systemSet", the key onCreate reads back on recreation.
		outState.putParcelable("systemSet", SavePower.getModeSet());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Registered in onCreate and removed in onDestroy; a failure is logged and creation continues.
	 */
	public void registerScreenChangeReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenChangeReceiver, filter);
		} catch (Throwable ex) {
			Logger.logThrowable(ex);
		}
	}
	
	/**
	 * Uses the same id the operation was added with; it throws if called after onDestroy, when the
	 * map is null.
	 */
	public void removeResumeEvent(int id) {
		resumeOpera.remove(id);
	}
	
	/**
	 * Removes by the operation's hashCode, so it only matches an operation that was added with
	 * that value as its id.
	 */
	public void removeResumeEvent(ResumeOperation<?> operationResume) {
		this.removeResumeEvent(operationResume.hashCode());
	}

	/**
	 * 将Activity Scale Factor不受用户系统字体设置影响
	 */
	protected final void requestDefaultScaledDensity() {
		// Copies the current configuration with fontScale forced to 1 so text sizes in this screen
		// ignore the user's system font-size setting; a failing update is printed and ignored.
		Resources dstResource = getResources();
		Configuration config = new Configuration(dstResource.getConfiguration());
		config.fontScale = 1f;
		try {
			dstResource.updateConfiguration(config, dstResource.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on the window; a null window is skipped.
	 */
	protected final void requestScreenOn(boolean screenOn) {
		if (screenOn) {
			Window w = getWindow();
			if (w != null) {
				w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			Window w = getWindow();
			if (w != null) {
				w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Acts only on the change into FROM_OTHER, so repeated calls while away do nothing; it records
	 * a rung call, runs the eye-care hook and schedules the repeating notification unless push is
	 * disabled.
	 */
	public void resetPreferences() {
		Logger.info("$$ **** resetPreferences ****");
		if (mIsFromOtherApplication != FROM_OTHER) {
			mIsFromOtherApplication = FROM_OTHER;
			if (phoneListener == null) {
				phoneListener = new PhoneCallListener(this);
			}
			if (phoneListener.getCallIn()) {
				isPhoneCallIn = true;
			}
			cleanEyestrain();

			if (!AdaptConfig.getInstance().isNoSysPush()) {
				try {
					NotificationScheduler.scheduleRepeat();
				} catch (NullPointerException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Marks the user as in the app; onResume and the screen-on receiver call it, and
	 * resetPreferences reverses it.
	 */
	public void savePreferences() {
		Logger.info("$$ **** savePreferences ****");

		isCreated = false;

		mIsFromOtherApplication = FROM_APP;
	}

	/**
	 * 0 is portrait, 1 landscape and 2 unspecified; any other value, for example 5, leaves
	 * orientation alone and keepProperties false, yet 5 is still stored in screen_set and
	 * ReadSettings; the return value is false in every case.
	 */
	protected boolean setScreen(int screenType) {
		keepProperties = false;
		switch (screenType) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			keepProperties = true;
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			keepProperties = true;
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			keepProperties = true;
			break;
        default:
			break;
		}
		screen_set = screenType;
		ReadSettings.getInstance().setScreenSet(screen_set);
		return false;
	}

	/**
	 * Writes the static field, so the new value is seen by all instances.
	 */
	public void setSystemScreenLight(int systemScreenLight) {
		BaseActivity.systemScreenLight = systemScreenLight;
	}

	protected void showAddBookmarkView(final String bookPath, final String labelTxt, final long createTime, final float percent, int layout) {
		showAddBookmarkView(bookPath, labelTxt, createTime, percent, layout, null);
	}

	/**
	 * The listener hears only SUCCESS or FAIL: an empty trimmed label saves nothing, and an
	 * existing bookmark (NONE) calls neither callback.
	 */
	protected void showAddBookmarkView(final String bookPath, final String labelTxt, final long createTime, final float percent, int layout, final Callback<Integer> listener) {
		BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(this);
		dialog.setTitle(R.string.add_book_mark);
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setPadding(AppUtils.dpToPxInt(5), AppUtils.dpToPxInt(10), AppUtils.dpToPxInt(5), AppUtils.dpToPxInt(10));
		final EditText labelInput = new EditText(this);
		labelInput.setBackgroundResource(R.drawable.search_word);
		labelInput.setTextColor(getResources().getColor(R.color.common_red));
		labelInput.setTextSize(18);
		labelInput.setGravity(Gravity.CENTER);
		labelInput.setMaxLines(3);
		contentLayout.addView(labelInput);
		dialog.setView(contentLayout);
		final int mlayout = layout;

		dialog.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				int result = ADD_BOOKMARK_NONE;
				String bookMarkLabel = labelInput.getText().toString().trim();
				if (bookMarkLabel.length() != 0) {
					result = addBookmark(bookPath, bookMarkLabel, createTime, percent, mlayout);
					if (listener != null) {
						if (result == ADD_BOOKMARK_SUCCESS) {
							listener.onSuccess(result);
						} else if (result == ADD_BOOKMARK_FAIL) {
							listener.onError();
						}
					}
				}
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		dialog.show();
		// The preset label is filled in after show, with the cursor placed at its end.
		if (!TextUtils.isEmpty(labelTxt)) {
			labelInput.setText(labelTxt);
			labelInput.setSelection(labelTxt.length());
		}
	}
	
	/**
	 * Same steps as the five-argument addBookmark, except type is also stored as the item's last
	 * chapter index.
	 */
	protected int addBookmark(String bookPath, String bookMarkLabel, long createTime, float percent, int layout,
			int type) {
		BookmarkStore bookmarkStore = DatabaseManager.getProgressDatabase();
		int result = ADD_BOOKMARK_FAIL;
		try {
			FavoriteItem f = new FavoriteItem();
			f.setCreateTime(createTime);
			f.setSummary(bookMarkLabel);
			f.setPercent((int) (percent * 100));
			f.setTimestamp(System.currentTimeMillis());
			f.setSortOrder(layout);
			f.setReadPosition(layout);
			f.setLastChapterIndex(type);
			f.setPath(bookPath);
			if (!bookmarkStore.isSectionFree(bookPath, layout)) {
				ToastHelper.showCustomRes(R.string.textBrowser_label_bookMarkExistAlready, Gravity.CENTER,
						Toast.LENGTH_SHORT);
				result = ADD_BOOKMARK_NONE;
			} else {
				if (bookmarkStore.addBookmark(f)) {
					ToastHelper.showCustomRes(R.string.textBrowser_label_addSuccess, Gravity.CENTER,
							Toast.LENGTH_SHORT);
					result = ADD_BOOKMARK_SUCCESS;
				} else {
					ToastHelper.showCustomRes(R.string.textBrowser_label_addFail, Gravity.CENTER,
							Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

	@Override
	public void showErrorMessage(int error) {
		NetErrorTips.showErrorToast(error);
	}

	public void showMessage(String msg) {
		ToastHelper.queueShortText(msg);
	}

    @Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Registration errors are swallowed; onPause unregisters this receiver only when isbind is
	 * set.
	 */
	public void startBatteryListener() {
		try {
			registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception ex) {
		}
	}

	/**
	 * True only when the stack holds at most one activity, none of them is a bookshelf, and this
	 * screen is not the bookshelf itself.
	 */
	public boolean supposeExitChangdu() {
		// 存在其它聚合型容器
		return ActivityStack.getInstance().size() <= 1
				&& !ActivityStack.getInstance().contains(new ActivityStack.ActivityPredicate() {

					@Override
					public boolean test(BaseActivity target) {
						return target != null && target.getActivityType() == ViewType.bookshelf;
					}
				}) && !isMainActivity();
	}

	/**
	 * Screen off marks the user as away; screen on marks them as back only if they are not already
	 * in the app, so savePreferences does not run twice.
	 */
	private final BroadcastReceiver screenChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, ctx, intent);
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				resetPreferences();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				if (mIsFromOtherApplication != FROM_APP) {
					savePreferences();
				}
			}
		}
	};

	/**
	 * Failure, for example when the receiver was never registered, is logged instead of thrown.
	 */
	public void unregisterScreenChangeReceiver() {
		try {
			unregisterReceiver(screenChangeReceiver);
		} catch (Throwable ex) {
			Logger.logThrowable(ex);
		}
	}

	/**
	 * Empty here; subclasses that hold data override it.
	 */
	@Override
	public void reloadData() {
	}
}
