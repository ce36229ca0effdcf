/*
 * Shows full-screen guide overlays as popups over an activity and remembers in SharedPreferences
 * which guides were already shown. Callers use showWizard, showWizardOnUi or postShowWizard; these
 * skip a type once isWizardHandled reports it shown and otherwise reach showWizardNow on the UI
 * thread. showWizardNow builds the overlay view for the type, wires dismissal in setupWizardView,
 * opens it with createPopupWindow, stores a WizardRecord in activeWizards and calls
 * markWizardShown. A click or a BACK/MENU key goes through dismissWizard; the popup's dismiss
 * listener then removes the record, passes the guide's drawable ids to BitmapUtils.ignoreInt and
 * notifies the listener. Shown states are cached in static fields that are filled lazily from
 * preferences, and show is a separate path for two types that opens its own unrecorded popup after
 * 300 ms.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ArchiveOpener;
import com.tormelin.mainutil.PopupWindowHelper;
import com.tormelin.os.ViewUtils;
import com.tormelin.setting.ReadSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

public class WizardGuide
{
	/**
	 * In-memory copies of the per-type preference states, VALUE_UNSET until isWizardHandled first
	 * reads them; shelfWizardState holds the up-down text_viewer state, not the shelf one.
	 */
	private static int shelfWizardState = -1;
	private static int readerWizardState = -1;
	private static int shelfLastWizardState = -1;
	private static int myCommentState = -1;
	private static int rewardCommentState = -1;
	private static int bookShelfFileState = -1;
	private static int bookShelfFolderState = -1;
	private static int chapterUpdateState = -1;
	private static int searchFilterEntranceState = -1;
	private static int searchFilterResultState = -1;
	private static int viewPagerLrState = -1;
	private static int backRightState = -1;

	/**
	 * Id that addDismissButton sets on the confirm button so setupWizardView and show can find it
	 * with findViewById; when no such button exists, the whole overlay takes the click.
	 */
	private static final int WIZARD_BUTTON_ID = 0x11aabbcc;
	/**
	 * Called from the popup's dismiss listener after a guide opened by showWizardNow closes;
	 * guides opened through show never call it.
	 */
	public interface WizardDismissListener
	{
		void onDismiss(WizardType wizardType);
	}
	/**
	 * Ties an open popup to its activity, type and listener; showWizardNow keeps one per type in
	 * activeWizards until the popup's dismiss listener removes it.
	 */
	public static class WizardRecord
	{
		public Activity activity;
		public WizardType wizardType;
		public PopupWindow popup;
		public WizardDismissListener callback;
		
		public WizardRecord(Activity activity, WizardType wizardType, PopupWindow popup, WizardDismissListener callback)
		{
			this.activity = activity;
			this.wizardType = wizardType;
			this.popup = popup;
			this.callback = callback;
		}
		
		public boolean hasCallback()
		{
			return callback != null;
		}
		
		/**
		 * True when any of the three references is missing; dismissWizard and the dismiss listener
		 * then skip the record instead of touching its popup.
		 */
		public boolean isReleased()
		{
			return activity == null || wizardType == null || popup == null;
		}
	}

	/**
	 * Guide kinds; types with no case in markWizardShown and isWizardHandled, such as menu_first,
	 * menu_update or download_game, are never recorded as shown and so are offered every time.
	 */
	public enum WizardType
	{
		shelf,
		menu,
		text_viewer,
		my_comment, reward_comment,
		book_shelf_file, book_shelf_foder,
		chapter_update,
		search_filter_entrance,
		search_filter_result,
		viewpager_lr,
		back_right,
		menu_reader,
		menu_update,
		download_game,
		shelf_manager,
		menu_first

	}
	
	/**
	 * Name of the preference file; each key below is set to VALUE_SHOWN by markWizardShown and
	 * read back with VALUE_NOT_SHOWN as the default.
	 */
	public final static String PREFS_NAME = "setting_wizards";
	public final static String KEY_SHELF_WIZARD = "shelf_wizard";
	public final static String KEY_MENU_WIZARD = "menu_wizard";
	/**
	 * The text_viewer guide has two keys chosen by the current page turn mode: mode 1 uses the LR
	 * key, any other mode the UD key.
	 */
	public final static String KEY_TEXT_VIEWER_LR_WIZARD = "text_viewer_wizard_lr_wizard_new";
	public final static String KEY_TEXT_VIEWER_UD_WIZARD = "text_viewer_wizard_ud_wizard";
	public final static String KEY_CHAPTER_DOWNLOAD_WIZARD = "chapter_download_wizard";
	public final static String KEY_SHELF_LAST_WIZARD = "shelf_last_wizard";
	public final static String KEY_EDIT_NICKNAME_WIZARD = "edit_nickname_wizard";
	public final static String KEY_MY_COMMENT = "my_comment";
	public final static String KEY_REWARD_COMMENT = "reward_comment";
	public final static String KEY_BOOK_SHELF_FILE = "book_shelf_file";
	public final static String KEY_BOOK_SHELF_FOLDER = "book_shelf_foder";
	public final static String KEY_CHAPTER_UPDATE = "chapter_update";
	public final static String KEY_SEARCH_FILTER_ENTRANCE = "search_filter_entrance";
	public final static String KEY_SEARCH_FILTER_RESULT = "search_filter_result";
	public final static String KEY_VIEWPAGER_LR = "viewpager_lr";
	public final static String KEY_BACK_RIGHT = "back_right";

	/**
	 * VALUE_UNSET appears only in the static caches and means preferences were not read yet;
	 * stored keys only ever hold VALUE_SHOWN, and a missing key reads as VALUE_NOT_SHOWN.
	 */
	public static final int VALUE_UNSET = -1;
	public static final int VALUE_NOT_SHOWN = 0;
	public static final int VALUE_SHOWN = 1;
	
	/**
	 * Backdrop color for most overlays; MENU_HIGHLIGHT_COLOR marks the middle band and
	 * DIVIDER_COLOR the separator lines of the up-down text viewer guide.
	 */
	public static final int OVERLAY_BACKGROUND_COLOR = 0xcc000000;
	private static final int MENU_HIGHLIGHT_COLOR = 0xbf000000;
	private static final int DIVIDER_COLOR = 0xccffffff;
	/**
	 * Caches for the shelf, menu and left-right text_viewer states, filled lazily in the same way
	 * as the state fields above.
	 */
	private static int shelfWizardStateCache = -1;
	private static int menuWizardStateCache = -1;
	private static int textViewerLrStateCache = -1;
	
	/**
	 * Guides currently on screen, keyed by type, so a second show of the same type replaces the
	 * earlier record; showWizardNow, dismissWizard and the dismiss listener read and change it on
	 * the main thread.
	 */
	private static HashMap<WizardType, WizardRecord> activeWizards = new HashMap<WizardType, WizardRecord>(WizardType.values().length);
	
	/**
	 * The shown check runs on the calling thread, possibly reading preferences there, and only
	 * types not yet shown are posted; the listener is handed on to the popup's dismiss callback.
	 */
	public static void showWizardOnUi(final Activity activity, final WizardGuide.WizardType wizardType, final WizardDismissListener listener)
	{
		if (activity == null)
			return;
		if (isWizardHandled(wizardType))
			return;
		activity.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				showWizardNow(activity, wizardType, listener);
			}
		});
	}
	
	/**
	 * Like showWizardOnUi, but the posted ShowWizardTask waits delayMillis more before calling
	 * showWizardNow; the shown state is checked now, not when the delay ends.
	 */
	public static void postShowWizard(final Activity activity, final WizardGuide.WizardType wizardType, final WizardDismissListener listener, int delayMillis)
	{
		if (activity == null)
			return;
		if (isWizardHandled(wizardType))
			return;
		activity.runOnUiThread(new ShowWizardTask(activity, wizardType, listener, delayMillis));
	}
	
	/**
	 * Adds the confirm button carrying WIZARD_BUTTON_ID, positioned by the layout params the
	 * caller passes.
	 */
	private static void addDismissButton(Activity activity, FrameLayout layout, FrameLayout.LayoutParams lp)
	{
		TextView textView = new TextView(activity);
		textView.setBackgroundResource(R.drawable.wizard_know);
		textView.setId(WIZARD_BUTTON_ID);
		layout.addView(textView, lp);
	}
	
	/**
	 * Returns null without showing anything when the view or activity is missing or the decor view
	 * has no window token yet, because a popup needs an attached window; showWizardNow then
	 * records nothing and the guide stays unshown.
	 */
	private static PopupWindow createPopupWindow(final Activity activity, final View view, final WizardType wizardType, final WizardDismissListener listener)
	{
		if (view == null || activity == null || activity.getWindow().getDecorView().getWindowToken() == null)
			return null;
		
		PopupWindow p = null;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();

		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		// From API 17 the real metrics give the full display size including system bars, so the
		// navigation bar height can be subtracted below; older releases only offer getMetrics.
		if (Build.VERSION.SDK_INT >= 17) {
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		}else{
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		}
		
		boolean isLand = displayMetrics.widthPixels > displayMetrics.heightPixels;
		// 这里需要去掉虚拟键的高度
		int smartHeight = SmartBarUtils.getSystemNavigationBarHeight(activity);
		// Only the side where the navigation bar sits is shortened: on a 1080x2340 portrait
		// display with a 126 px bar the popup is MATCH_PARENT wide and 2214 px high; in landscape
		// the width shrinks instead.
		if (smartHeight > 0)
		{
			if (isLand)
			{
				width = displayMetrics.widthPixels - smartHeight;
			}
			else
			{
				height = displayMetrics.heightPixels - smartHeight;
			}

		}
		// 增加刘海高度
		view.setPadding(0,ReadingPanelMargins.getCutoutInsets()[1],0,0);

		// Overridden so the two-page menu_first guide closes in two steps: while its page tagged
		// "first" is visible, dismiss hides it, shows the "reader" page and leaves the popup open,
		// so the dismiss listener does not run and the record stays in activeWizards for the next
		// click; once "first" is GONE the popup really closes. Views lacking either tag, and all
		// other types, close at once.
		p = new PopupWindow(view,width,height,true){

			@Override
			public void dismiss() {
				View readerView = view.findViewWithTag("reader");
				View firstView = view.findViewWithTag("first");
				if(firstView != null && readerView != null){
					if(wizardType != WizardType.menu_first){
						super.dismiss();
					}else if(wizardType == WizardType.menu_first && firstView.getVisibility() == View.GONE){
						super.dismiss();
					}else{
						firstView.setVisibility(View.GONE);
						readerView.setVisibility(View.VISIBLE);
					}

				}else{
					super.dismiss();
				}
			}
		};
		PopupWindowHelper.disableClipping(p);
		// A transparent popup background leaves the overlay view's own backdrop color visible.
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// Anchored to the activity's decor view at the top-left corner with no offset, so the
		// overlay starts at the window's origin.
		p.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
		
		p.setOnDismissListener(new PopupWindow.OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				// Bookkeeping runs only on the main thread; the record is removed first, so a
				// missing or released record returns here before the listener is called.
				if (wizardType == null || !AppUtils.isMainThread())
					return;
				
				WizardRecord wr = activeWizards.remove(wizardType);
				
				if (wr == null || wr.isReleased())
					return;
				
				try
				{
					// Drawable ids are chosen by the page turn mode at dismiss time, which matches
					// what createTextViewerView loaded as long as the mode did not change
					// meanwhile; exceptions are swallowed so the listener still runs.
					switch (wizardType)
					{
					case text_viewer:
						if(ReadSettings.getInstance().getPageTurnMode() == 1){
							BitmapUtils.ignoreInt(R.drawable.wizard_lr_text);
						}else{
							BitmapUtils.ignoreInt(R.drawable.wizard_ud_pre);
							BitmapUtils.ignoreInt(R.drawable.wizard_ud_menu);
							BitmapUtils.ignoreInt(R.drawable.wizard_ud_next);
						}

						break;
					case chapter_update:
						BitmapUtils.ignoreInt(R.drawable.wizard_chapter_update);
						break;
					default:
						break;
					}
				}
				catch (Exception e)
				{

				}
				
				// The listener fires after the record is removed, so isWizardActive already
				// reports false for this type inside it.
				if (listener != null)
					listener.onDismiss(wizardType);
				
				System.gc();
			}
		});
		
		return p;
	}
	
	private static View createPlaceholderView(Activity activity)
	{
		return null;
	}

	/**
	 * Centered image with the confirm button below it, pushed down from the center by a
	 * getFrameDpInt(100) top margin; a null activity gives null.
	 */
	private static View createBackRightView(Activity activity) {
		FrameLayout layout = null;
		if (activity != null)
		{
			layout = new FrameLayout(activity);
			layout.setBackgroundColor(0xcc000000);
			ImageView image = new ImageView(activity);
			image.setImageResource(R.drawable.wizard_back_right);
			layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
			lp.topMargin = AppUtils.getFrameDpInt(100);
			addDismissButton(activity, layout, lp);
		}
		return layout;
	}

	/**
	 * Builds the reader guide for the current page turn mode: mode 1 gets one stretched image,
	 * other modes get three tap zones. An OutOfMemoryError while loading the left-right image
	 * returns null, so showWizardNow shows nothing and does not mark the guide shown.
	 */
	private static View createTextViewerView(Activity activity)
	{
		LinearLayout layout = null;
		if (activity != null)
		{
			layout = new LinearLayout(activity);
			layout.setGravity(Gravity.CENTER);

			boolean isHorizontalLeftRight = ReadSettings.getInstance().getPageTurnMode() == 1;
			
			if(isHorizontalLeftRight){
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				
				ImageView img = new ImageView(activity);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					img.setImageResource(R.drawable.wizard_lr_text);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				
				layout.setBackgroundColor(Color.parseColor("#e6000000"));
				layout.addView(img, param);
			}else{
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// All three bands use MATCH_PARENT with weight 1, so the surplus is taken back
				// equally and each ends up (height - 8) / 3: in a 2214 px layout that is about 735
				// px per band around the two 4 px lines.
				param.weight = 1;

				LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 4);

				ImageView img5 = new ImageView(activity);
				img5.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);
				img5.setScaleType(ImageView.ScaleType.CENTER);
				img5.setImageResource(R.drawable.wizard_ud_pre);
				layout.addView(img5, param);

				
				// One ColorDrawable serves as the image of both divider lines, drawn over the
				// overlay background.
				ColorDrawable colorDrawable = new ColorDrawable(DIVIDER_COLOR);
				ImageView line1 = new ImageView(activity);
				line1.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);
				line1.setImageDrawable(colorDrawable);
				layout.addView(line1, lineParam);
				
				// The middle band uses MENU_HIGHLIGHT_COLOR instead of the overlay color so it
				// differs from the bands above and below.
				ImageView img1 = new ImageView(activity);
				img1.setBackgroundColor(MENU_HIGHLIGHT_COLOR);
				img1.setScaleType(ImageView.ScaleType.CENTER);
				img1.setImageResource(R.drawable.wizard_ud_menu);
				layout.addView(img1, param);
				
				ImageView line2 = new ImageView(activity);
				line2.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);
				line2.setImageDrawable(colorDrawable);
				layout.addView(line2, lineParam);
				
				ImageView img2 = new ImageView(activity);
				img2.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);
				img2.setScaleType(ImageView.ScaleType.CENTER);
				img2.setImageResource(R.drawable.wizard_ud_next);
				layout.addView(img2, param);
			}
		}
		return layout;
	}

	private static View createMyCommentView(Activity activity)
	{
		if (activity != null)
		{
			RelativeLayout layout = new RelativeLayout(activity);
			layout.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);
		}
		return null;
	}
	
	private static View createBookShelfView(Activity activity, WizardType wizardType)
	{
		return null;
	}
	
	/**
	 * Only shelf_manager gets an image and a confirm button; any other type returns the bare
	 * backdrop. An OutOfMemoryError on the image returns null and the guide is not shown.
	 */
	private static View createShelfManagerView(Activity activity, WizardType type){
		FrameLayout layout = null;
		if (activity != null)
		{
			
			layout = new FrameLayout(activity);
			layout.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);
			
			if(type == WizardType.shelf_manager){
				ImageView img = new ImageView(activity);
				try {
					img.setImageResource(R.drawable.wizard_bookshelf_manager);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL|Gravity.TOP);
				// Top margin is a sixth of the screen width plus a resource dp value: on a 1080 px
				// wide screen that is 180 px plus dpToPxInt of
				// wizard_bookshelf_manager_margin_top.
				imgParam.topMargin = ScreenSize.fromDisplay().width/6 + AppUtils.dpToPxInt(activity.getResources().getInteger(R.integer.wizard_bookshelf_manager_margin_top));
				layout.addView(img, imgParam);

				FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
				buttonLayoutParams.topMargin = AppUtils.getFrameDpInt(20);
				addDismissButton(activity, layout, buttonLayoutParams);
			}
		}
		return layout;
	}

	/**
	 * No confirm button is added, so setupWizardView makes the whole overlay clickable; the image
	 * is pinned to the bottom center.
	 */
	private static View createChapterUpdateView(Activity activity)
	{
		FrameLayout layout = null;
		if (activity != null)
		{
			layout = new FrameLayout(activity);
			layout.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);
			ImageView img = new ImageView(activity);
			try {
				img.setImageResource(R.drawable.wizard_chapter_update);
			} catch (OutOfMemoryError e) {
				System.gc();
				return null;
			}

			FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			layout.addView(img, imgParam);
		}
		return layout;
	}

	/**
	 * Covers menu_update, menu_first and download_game; any other type, menu_reader included, gets
	 * only the empty backdrop. Any image that fails with OutOfMemoryError aborts the whole guide
	 * with null.
	 */
	private static View createMenuView(Activity activity,  WizardType type)
	{
		FrameLayout layout = null;
		if (activity != null)
		{

			layout = new FrameLayout(activity);
			layout.setBackgroundColor(OVERLAY_BACKGROUND_COLOR);

			WizardType menu_reader = WizardType.menu_reader;

			if (type == WizardType.menu_update)
			{
				ImageView img = new ImageView(activity);
				try {
					img.setImageResource(R.drawable.wizard_menu_update);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.RIGHT|Gravity.TOP);
				// Same width/6 plus resource offset as the shelf manager guide, replaced by a
				// fixed getFrameDpInt(100) when the application configuration is landscape.
				imgParam.topMargin = ScreenSize.fromDisplay().width/6 + AppUtils.dpToPxInt(activity.getResources().getInteger(R.integer.wizard_menu_update_margin_top));
				imgParam.rightMargin = AppUtils.getFrameDpInt(20);
				//横屏时把菜单下移
				if(ApplicationInit.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					imgParam.topMargin = AppUtils.getFrameDpInt(100);
				}
				layout.addView(img, imgParam);


				FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
				buttonLayoutParams.topMargin = AppUtils.getFrameDpInt(120);
				addDismissButton(activity, layout, buttonLayoutParams);
			}
			// menu_first stacks two pages: "first" with the setting, night and batch buy images
			// starts visible, and "reader" starts GONE; the dismiss override in createPopupWindow
			// uses these tags and visibilities to switch pages on the first close.
			if(type == WizardType.menu_first){
				FrameLayout.LayoutParams readerImgParams = null;
				//阅读界面图片
				FrameLayout readerParent = new FrameLayout(activity);
				// The reading image is added only when the support_reading resource is true; the
				// book detail image is added either way.
				if(activity.getResources().getBoolean(R.bool.support_reading)){
					//阅读界面图片
					ImageView img1 = new ImageView(activity);
					try {
						img1.setImageResource(R.drawable.wizard_menu_reader);
					} catch (OutOfMemoryError e) {
						System.gc();
						return null;
					}
					readerImgParams = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
					readerParent.addView(img1,readerImgParams);
				}
				ImageView img2 = new ImageView(activity);
				try {
					img2.setImageResource(R.drawable.wizard_menu_book_detail);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				FrameLayout.LayoutParams readerParams = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				readerParams.topMargin = AppUtils.getFrameDpInt(28);
				readerParent.addView(img2,readerParams);

				readerParent.setTag("reader");

				FrameLayout mainFirst = new FrameLayout(activity);
				ImageView img3 = new ImageView(activity);
				try {
					img3.setImageResource(R.drawable.wizard_menu_setting);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT|Gravity.BOTTOM);
				mainParams.bottomMargin = AppUtils.getFrameDpInt(5);
				mainParams.rightMargin = AppUtils.getFrameDpInt(5);
				mainFirst.addView(img3,mainParams);
				ImageView img4 = new ImageView(activity);
				try {
					img4.setImageResource(R.drawable.wizard_menu_night);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				FrameLayout.LayoutParams mainParams2 = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.LEFT|Gravity.BOTTOM);
				mainParams2.bottomMargin = AppUtils.getFrameDpInt(170);
				mainFirst.addView(img4,mainParams2);
				ImageView img5 = new ImageView(activity);
				try {
					img5.setImageResource(R.drawable.wizard_menu_batch_buy);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				FrameLayout.LayoutParams mainParams3 = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT|Gravity.TOP);
				mainParams3.rightMargin = AppUtils.getFrameDpInt(150);
				// When the top cutout inset is non-zero, the popup's top padding already clears
				// it, so the status bar height is not added; otherwise the image starts below the
				// status bar, then 5 more frame dp.
				int hasCutOut = ReadingPanelMargins.getCutoutInsets()[1];
				int btnTextTopMargin = hasCutOut > 0 ? 0 : SmartBarUtils.getStatusBarHeight(activity);
				mainParams3.topMargin = btnTextTopMargin + AppUtils.getFrameDpInt(5);
				mainFirst.addView(img5,mainParams3);

				FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
				buttonLayoutParams.bottomMargin = AppUtils.getFrameDpInt(50);
				mainFirst.setTag("first");
				// The button goes on the outer layout rather than on a page, so it stays in place
				// when the pages switch, and setupWizardView finds it by id.
				addDismissButton(activity, layout, buttonLayoutParams);

				readerParent.setVisibility(View.GONE);
				mainFirst.setVisibility(View.VISIBLE);
				layout.addView(readerParent);
				layout.addView(mainFirst);

			}

			// Centered image with no confirm button, so the whole overlay dismisses on click.
			if(type == WizardType.download_game){
				ImageView img = new ImageView(activity);
				try {
					img.setImageResource(R.drawable.wizard_download_game);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
				FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
				layout.addView(img, imgParam);
			}
		}
		return layout;
	}

	/**
	 * Used only by show: a centered image with no confirm button, so show puts its click handler
	 * on the whole overlay.
	 */
	private static View createViewPagerLrView(Activity activity) {
		FrameLayout layout = null;
		if (activity != null) {
			layout = new FrameLayout(activity);
			layout.setBackgroundColor(0xcc000000);
			ImageView img = new ImageView(activity);
			img.setImageResource(R.drawable.wizard_viewpager_lr);
			FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
			layout.addView(img, imgParam);
		}
		return layout;
	}

	/**
	 * Package-private so DelayedShowHandler can call it, and it must run on the UI thread. It does
	 * not check isWizardHandled again and relies on its callers for that; a guide is marked shown
	 * only after its popup actually opened.
	 */
	static void showWizardNow(final Activity activity, final WizardGuide.WizardType wizardType, final WizardDismissListener listener)
	{
		if(activity == null || wizardType == null){
			return;
		}
		View view = null;
		switch (wizardType)
		{
		case shelf:
			if (isWizardActive(WizardType.shelf))
				break;
			// falls through
        case menu:
            isWizardActive(WizardType.shelf);
            break;
        case text_viewer:
            view = createTextViewerView(activity);
            break;
        case my_comment:
            view = createMyCommentView(activity);
            break;
        case book_shelf_file:
            view = createBookShelfView(activity, wizardType);
            break;
        case book_shelf_foder:
			view = createBookShelfView(activity, wizardType);
            break;
        case chapter_update:
            view = createChapterUpdateView(activity);
            break;
		case shelf_manager:
			view = createShelfManagerView(activity, wizardType);
			break;
		case menu_reader:
				view = createMenuView(activity, wizardType);
			break;
		case menu_first:
			view = createMenuView(activity, wizardType);
			break;
        case menu_update:
            view = createMenuView(activity, wizardType);
            break;
		case download_game:
			view = createMenuView(activity, wizardType);
			break;
        default:
            break;
		}

		// A null view, whether from a type with no builder here, a builder returning null or a
		// failed image load, leaves nothing recorded, so the same guide can be tried again later.
		if (view != null)
		{
			ViewUtils.prepareView(view);
			setupWizardView(wizardType, view);
			PopupWindow popup = createPopupWindow(activity, view, wizardType, listener);
			if (popup == null)
				return;
			WizardRecord record = new WizardRecord(activity, wizardType, popup, listener);
			activeWizards.put(wizardType, record);
			markWizardShown(wizardType);
		}
	}
	
	/**
	 * The in-memory cache is updated first, so isWizardHandled answers true at once, then the key
	 * is written with apply, which persists asynchronously. Types without a case only apply an
	 * empty edit.
	 */
	public static void markWizardShown(WizardType type)
	{
		SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences(
				WizardGuide.PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		switch (type)
		{
		case shelf:
			shelfWizardStateCache = VALUE_SHOWN;
			editor.putInt(KEY_SHELF_WIZARD, VALUE_SHOWN);
			// Marking the shelf guide also marks the last-shelf key, but only when ArchiveOpener
			// reports cached chapters.
			if (ArchiveOpener.hasCachedChapters())
			{
				WizardGuide.shelfLastWizardState = WizardGuide.VALUE_SHOWN;
				editor.putInt(KEY_SHELF_LAST_WIZARD, VALUE_SHOWN);
			}
			break;
		case menu:
			menuWizardStateCache = VALUE_SHOWN;
			editor.putInt(KEY_MENU_WIZARD, VALUE_SHOWN);
			break;
		case text_viewer:
			// Only the key of the current page turn mode is marked, so after switching modes the
			// other text_viewer variant is offered once.
			if(ReadSettings.getInstance().getPageTurnMode() == 1){
				textViewerLrStateCache = VALUE_SHOWN;
				editor.putInt(KEY_TEXT_VIEWER_LR_WIZARD, VALUE_SHOWN);
			}else{
				WizardGuide.shelfWizardState = VALUE_SHOWN;
				editor.putInt(KEY_TEXT_VIEWER_UD_WIZARD, VALUE_SHOWN);
			}
			break;
		case my_comment:
			WizardGuide.myCommentState = VALUE_SHOWN;
			editor.putInt(KEY_MY_COMMENT, VALUE_SHOWN);
			break;
		case reward_comment:
			WizardGuide.rewardCommentState = VALUE_SHOWN;
			editor.putInt(KEY_REWARD_COMMENT, VALUE_SHOWN);
			break;
		case book_shelf_file:
			WizardGuide.bookShelfFileState = VALUE_SHOWN;
			editor.putInt(KEY_BOOK_SHELF_FILE, VALUE_SHOWN);
			break;
		case book_shelf_foder:
			WizardGuide.bookShelfFolderState = VALUE_SHOWN;
			editor.putInt(KEY_BOOK_SHELF_FOLDER, VALUE_SHOWN);
			break;
		case chapter_update:
			WizardGuide.chapterUpdateState = VALUE_SHOWN;
			editor.putInt(KEY_CHAPTER_UPDATE, VALUE_SHOWN);
			break;
		case search_filter_entrance:
			WizardGuide.searchFilterEntranceState = VALUE_SHOWN;
			editor.putInt(KEY_SEARCH_FILTER_ENTRANCE, VALUE_SHOWN);
			break;
		case search_filter_result:
			WizardGuide.searchFilterResultState = VALUE_SHOWN;
			editor.putInt(KEY_SEARCH_FILTER_RESULT, VALUE_SHOWN);
			break;
		case viewpager_lr:
			WizardGuide.viewPagerLrState = VALUE_SHOWN;
			editor.putInt(KEY_VIEWPAGER_LR, VALUE_SHOWN);
			break;
		case back_right:
			WizardGuide.backRightState = VALUE_SHOWN;
			editor.putInt(KEY_BACK_RIGHT, VALUE_SHOWN);
			break;
		default:
			break;
		}
		editor.apply();
	}
	
	/**
	 * Reads the stored state with VALUE_NOT_SHOWN as the default; null and types without a key
	 * also give VALUE_NOT_SHOWN, so they count as not shown.
	 */
	private static int readWizardState(WizardType wizardType)
	{
		if (wizardType == null)
			return VALUE_NOT_SHOWN;
		
		int state = 0;
		
		SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences(WizardGuide.PREFS_NAME, 0);
		
		switch (wizardType)
		{
			case shelf:
				state = settings.getInt(KEY_SHELF_WIZARD, VALUE_NOT_SHOWN);
				break;
			case menu:
				state = settings.getInt(KEY_MENU_WIZARD, VALUE_NOT_SHOWN);
				break;
			case text_viewer:
				if(ReadSettings.getInstance().getPageTurnMode() == 1){
					state = settings.getInt(KEY_TEXT_VIEWER_LR_WIZARD, VALUE_NOT_SHOWN);
				}else{

					state = settings.getInt(KEY_TEXT_VIEWER_UD_WIZARD, VALUE_NOT_SHOWN);
				}
				break;
			case my_comment:
				state = settings.getInt(KEY_MY_COMMENT, VALUE_NOT_SHOWN);
				break;
			case reward_comment:
				state = settings.getInt(KEY_REWARD_COMMENT, VALUE_NOT_SHOWN);
				break;
			case book_shelf_file:
				state = settings.getInt(KEY_BOOK_SHELF_FILE, VALUE_NOT_SHOWN);
				break;
			case book_shelf_foder:
				state = settings.getInt(KEY_BOOK_SHELF_FOLDER, VALUE_NOT_SHOWN);
				break;
			case chapter_update:
				state = settings.getInt(KEY_CHAPTER_UPDATE, VALUE_NOT_SHOWN);
				break;
			case search_filter_entrance:
				state = settings.getInt(KEY_SEARCH_FILTER_ENTRANCE, VALUE_NOT_SHOWN);
				break;
			case search_filter_result:
				state = settings.getInt(KEY_SEARCH_FILTER_RESULT, VALUE_NOT_SHOWN);
				break;
			case viewpager_lr:
				state = settings.getInt(KEY_VIEWPAGER_LR, VALUE_NOT_SHOWN);
				break;
			case back_right:
				state = settings.getInt(KEY_BACK_RIGHT, VALUE_NOT_SHOWN);
				break;
			default:
				break;
		}
		
		return state;
	}
	
	/**
	 * Ignored off the main thread or when no live record exists. Because the caller is already on
	 * the main thread, runOnUiThread runs the dismissal right away; the record stays until the
	 * dismiss listener removes it, and any exception from dismiss is swallowed.
	 */
	public static void dismissWizard(final WizardType wizardType)
	{
		if (wizardType == null || !AppUtils.isMainThread())
			return;
		
		final WizardRecord record = activeWizards.get(wizardType);
		if (record == null || record.isReleased())
			return;
		
		record.activity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				if(record != null && !record.isReleased())
				{
					try
					{
						record.popup.dismiss();
					}
					catch (Exception e)
					{

					}
				}
			}
		});
	}
	
	/**
	 * Each state is loaded once: the first call for a type reads preferences, and later calls use
	 * the static cache until markWizardShown sets VALUE_SHOWN or resetWizard sets it back to
	 * VALUE_UNSET. Null and types without a case return false and are never skipped.
	 */
	public static boolean isWizardHandled(WizardType wizardType)
	{
		if (wizardType == null)
			return false;
		
		switch (wizardType)
		{
		case shelf:
			if (shelfWizardStateCache == VALUE_UNSET)
			{
				shelfWizardStateCache = readWizardState(WizardType.shelf);
			}
			return shelfWizardStateCache == VALUE_SHOWN;
		case menu:
			if (menuWizardStateCache == VALUE_UNSET)
			{
				menuWizardStateCache = readWizardState(WizardType.menu);
			}
			return menuWizardStateCache == VALUE_SHOWN;
		case text_viewer:
			// The cache consulted depends on the page turn mode at call time: mode 1 uses
			// textViewerLrStateCache, other modes use shelfWizardState.
			if(ReadSettings.getInstance().getPageTurnMode() == 1){
				if(textViewerLrStateCache == VALUE_UNSET)
				{
					textViewerLrStateCache = readWizardState(WizardType.text_viewer);
				}
				return textViewerLrStateCache == VALUE_SHOWN;
			}else{

				if(shelfWizardState == VALUE_UNSET)
				{
					shelfWizardState = readWizardState(WizardType.text_viewer);
				}
				return shelfWizardState == VALUE_SHOWN;
			}

		case my_comment:
			if (myCommentState == VALUE_UNSET)
			{
				myCommentState = readWizardState(WizardType.my_comment);
			}
			return myCommentState == VALUE_SHOWN;
		case reward_comment:
			if (rewardCommentState == VALUE_UNSET)
			{
				rewardCommentState = readWizardState(WizardType.reward_comment);
			}
			return rewardCommentState == VALUE_SHOWN;
		case book_shelf_file:
			if (bookShelfFileState == VALUE_UNSET)
			{
				bookShelfFileState = readWizardState(WizardType.book_shelf_file);
			}
			return bookShelfFileState == VALUE_SHOWN;
		case book_shelf_foder:
			if (bookShelfFolderState == VALUE_UNSET)
			{
				bookShelfFolderState = readWizardState(WizardType.book_shelf_foder);
			}
			return bookShelfFolderState == VALUE_SHOWN;
		case chapter_update:
			if (chapterUpdateState == VALUE_UNSET)
			{
				chapterUpdateState = readWizardState(WizardType.chapter_update);
			}
			return chapterUpdateState == VALUE_SHOWN;
		case search_filter_entrance:
			if (searchFilterEntranceState == VALUE_UNSET)
			{
				searchFilterEntranceState = readWizardState(WizardType.search_filter_entrance);
			}
			return searchFilterEntranceState == VALUE_SHOWN;
		case search_filter_result:
			if (searchFilterResultState == VALUE_UNSET)
			{
				searchFilterResultState = readWizardState(WizardType.search_filter_result);
			}
			return searchFilterResultState == VALUE_SHOWN;
		case viewpager_lr:
			if (viewPagerLrState == VALUE_UNSET)
			{
				viewPagerLrState = readWizardState(WizardType.viewpager_lr);
			}
			return viewPagerLrState == VALUE_SHOWN;
		case back_right:
			if (backRightState == VALUE_UNSET)
			{
				backRightState = readWizardState(WizardType.back_right);
			}
			return backRightState == VALUE_SHOWN;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * True only while the record that showWizardNow stored for the type is in activeWizards;
	 * popups opened by show never appear here.
	 */
	public static boolean isWizardActive(final WizardType wizardType)
	{
		return wizardType != null && !activeWizards.isEmpty() && activeWizards.containsKey(wizardType);
	}
	
	/**
	 * Only the two search filter guides can be reset: their cache goes back to VALUE_UNSET and the
	 * key is removed, so the next isWizardHandled reads VALUE_NOT_SHOWN and the guide shows again.
	 * Other types only apply an empty edit.
	 */
	public static void resetWizard(final WizardType wizardType)
	{
		if (wizardType != null)
		{
			SharedPreferences settings = ApplicationInit.appContext.getSharedPreferences(WizardGuide.PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			switch (wizardType)
			{
				case search_filter_entrance:
					WizardGuide.searchFilterEntranceState = VALUE_UNSET;
					editor.remove(KEY_SEARCH_FILTER_ENTRANCE);
					break;
				case search_filter_result:
					WizardGuide.searchFilterResultState = VALUE_UNSET;
					editor.remove(KEY_SEARCH_FILTER_RESULT);
					break;
				default:
					break;
			}
			editor.apply();
		}
	}
	
	/**
	 * The view is made focusable in touch mode so it receives key events inside the focusable
	 * popup; click and key handlers both go through dismissWizard, so the popup's dismiss override
	 * and record cleanup apply.
	 */
	private static void setupWizardView(final WizardType wizardType,
			View view)
	{
		if (view == null || wizardType == null)
			return;
		
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// With a confirm button only that button dismisses the guide; without one, any tap on the
		// overlay does.
		View btn = view.findViewById(WIZARD_BUTTON_ID);
		(btn != null ? btn : view).setOnClickListener(new View.OnClickListener()
		{

			@Override
			@SensorsDataInstrumented
			public void onClick(View v)
			{
				dismissWizard(wizardType);

				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		view.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event)
			{
				// BACK and MENU are consumed and close the guide through dismissWizard; other keys
				// return false and pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				{
					dismissWizard(wizardType);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Separate path for viewpager_lr and back_right: after 300 ms on the main handler it builds
	 * the overlay, marks it shown before opening it, and opens its own popup that is never stored
	 * in activeWizards and has no listener. The anchor is only checked for null. Any exception,
	 * for example when the window cannot be added, is swallowed, yet the guide still counts as
	 * shown.
	 */
	public static void show(final Activity activity,
			final View anchor, final WizardType wizardType)
	{
		ApplicationInit.mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (wizardType == null) return;
				// Checked when the delayed runnable runs, not when show is called, so a guide
				// marked shown during the 300 ms is skipped.
				if (activity == null || anchor == null || WizardGuide.isWizardHandled(wizardType))
					return;
				View view = null;
				try{
					switch (wizardType) {
						case viewpager_lr:
							view = createViewPagerLrView(activity);
							markWizardShown(WizardType.viewpager_lr);
							break;
						case back_right:
							view = createBackRightView(activity);
							markWizardShown(WizardType.back_right);
							break;
						default:
							break;
					}
					if (view != null) {
						// Cutout padding and navigation-bar sizing mirror createPopupWindow,
						// including the width-in-landscape, height-in-portrait rule.
						view.setPadding(0,ReadingPanelMargins.getCutoutInsets()[1],0,0);
						DisplayMetrics displayMetrics = new DisplayMetrics();
						if (Build.VERSION.SDK_INT >= 17) {
							activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
						}else{
							activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
						}
						boolean  isLand = displayMetrics.widthPixels > displayMetrics.heightPixels;

						int height = ViewGroup.LayoutParams.MATCH_PARENT;
						int width = ViewGroup.LayoutParams.MATCH_PARENT;

						// 这里需要去掉虚拟键的高度
						int smartHeight = SmartBarUtils.getSystemNavigationBarHeight(activity);
						if (smartHeight > 0)
						{
							if(isLand){
								width = displayMetrics.widthPixels - smartHeight;
							}else {
								height = displayMetrics.heightPixels - smartHeight;
							}
						}
						// A focusable popup, so the overlay can receive the BACK and MENU keys
						// handled below.
						final PopupWindow window = new PopupWindow(view, width, height, true);
						PopupWindowHelper.disableClipping(window);
						window.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
						window.setBackgroundDrawable(new BitmapDrawable());

						view.setFocusable(true);
						view.setFocusableInTouchMode(true);
						View btn = view.findViewById(WIZARD_BUTTON_ID);
						(btn != null ? btn : view).setOnClickListener(new View.OnClickListener()
						{

							@Override
							@SensorsDataInstrumented
							public void onClick(View v)
							{
								// Dismisses the local window directly instead of calling
								// dismissWizard, since no record exists for this popup.
								if(window != null)
									window.dismiss();

								SensorsDataAutoTrackHelper.trackViewOnClick(v);
							}
						});

						view.setOnKeyListener(new View.OnKeyListener()
						{

							@Override
							public boolean onKey(View arg0, int keyCode, KeyEvent event)
							{
								if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
								{
									if(window != null)
										window.dismiss();
									return true;
								}
								return false;
							}
						});
					}
				}catch (Exception ex){

				}
			}
		},300);
	}


	/**
	* 在主线程中显示引导。
	*
	* @param activity 当前的 Activity。
	* @param type 引导类型。
	*/
   public static void showWizard(final Activity activity,
		   final WizardType type) {
	   // No dismiss listener is passed, and a type already marked shown returns before anything is
	   // posted.
	   WizardGuide.showWizardOnUi(activity, type, null);
   }

   /**
	* 延后一段之后，在主线程中显示引导。
	*
	* @param activity 当前的 Activity。
	* @param type 引导类型。
	* @param timeout 延后时间。
	*/
   public static void showWizardDelayed(final Activity activity,
		   final WizardType type, int timeout) {
	   // timeout becomes ShowWizardTask's delayMillis in milliseconds, and no dismiss listener is
	   // used.
	   WizardGuide.postShowWizard(activity, type, null, timeout);
   }
}
