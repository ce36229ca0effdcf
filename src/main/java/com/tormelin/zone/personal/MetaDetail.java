/*
 * Base for the panels a host screen shows for one meta entry: createMetaDetail builds the subclass
 * whose name is formed from the entry's template or code, sets activity and metaEntry, and then
 * calls onCreate. The host drives it through lifecycle and menu hooks that by default do nothing
 * or return false, so a subclass overrides only what it handles. It also offers helpers for the
 * host's waiting indicator and for adding, removing and detecting a list footer.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.style.ZoneConfig;

import java.util.Objects;

public class MetaDetail {
	public static final String CODE_META = "meta";// meta

	/**
	 * %1$s becomes the template or code name. Example: "Message" gives
	 * com.tormelin.zone.personal.MessageMetaDetail. The lookup is case-sensitive.
	 */
	private static String CLASS_METADATA = "com.tormelin.zone.personal.%1$sMetaDetail";
	/**
	 * Taken only when meta is null, which createMetaDetail rejects before reaching
	 * getMetadataClassName.
	 */
	private static String CODE_DEFAULT_METADATA = MetaDetailHelper.Entry.Templet.temp2.code;

	public static enum Meta {
		accound, message, payment, favorite, ticket, hasten, leyin, reward, templ1, templ2, other
	}

	/**
	 * 通过反射创建meta对应的实现类
	 */
	@SuppressWarnings("unchecked")
	public static final MetaDetail createMetaDetail(Activity activity, MetaDetailHelper.Entry meta, Bundle savedInstanceState)
			throws Exception {

		// Enforced because onCreate runs inside this call, and subclasses such as
		// MessageMetaDetail build their views there.
		if (!AppUtils.isMainThread()) {
			throw new RuntimeException("it's not running in main thread!");
		}

		Objects.requireNonNull(activity, "activity is null!");

		if (meta == null) {
			throw new RuntimeException("meta is null!");
		}

		MetaDetail ret = null;

		String className = getMetadataClassName(meta);

		if (!TextUtils.isEmpty(className)) {
			Class<MetaDetail> clazz = null;

			ClassLoader classLoader = MetaDetail.class.getClassLoader();
			if (null != classLoader) {
				// An unknown name throws ClassNotFoundException out to the caller instead of
				// returning null.
				clazz = ((Class<MetaDetail>) classLoader.loadClass(className));
			} else {
				clazz = ((Class<MetaDetail>) Class.forName(className));
			}

			if (null != clazz) {
				// newInstance needs a public no-argument constructor; activity and metaEntry are
				// set before onCreate because subclasses use the activity in it.
				ret = (MetaDetail) clazz.newInstance();

				if (null != ret) {
					ret.activity = activity;
					ret.metaEntry = meta;
					ret.onCreate(savedInstanceState);
				}
			}

		}
		return ret;
	}

	/**
	 * 获取META实现类名字
	 * @param meta
	 * @return
	 */
	private static String getMetadataClassName(MetaDetailHelper.Entry meta) {
		String code = CODE_DEFAULT_METADATA;

		if (meta != null) {
			// With templet auto the entry's own code names the class; otherwise the template's
			// code does.
			if (meta.templet == MetaDetailHelper.Entry.Templet.auto) {
				code = meta.code;
			} else {
				code = meta.templet.code;
			}
		}

		String name;
		// "payment" in any letter case, with the is_ereader_spain_product flag on, maps to
		// PaymentEBaseMetaDetail; "Payment" with the flag off gives PaymentMetaDetail.
		if ("payment".equalsIgnoreCase(code) && ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)){
			name= "PaymentEBase";
		}else {
			name=code;
		}
		return String.format(CLASS_METADATA, name);

	}

	/**
	 * 打开META
	 * 
	 * @param activity
	 * @param url
	 */
	public static void metaAction(Activity activity, String url, boolean isMainFrame) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}

		// passThrough runs before parsing, so both branches see the rewritten URL.
		url = ZoneConfig.passThrough(url);

		NdAction.ActionData actionData = NdAction.ActionData.parse(url);
		// Only the "readbyte" action opens the style activity with the parsed URL in
		// "code_visit_url"; anything else, including a URL that does not parse, goes to openUrl.
		if (actionData != null && "readbyte".equals(actionData.getAction())) {
			Intent intent = new Intent(activity, AppUtils.getStyleActivityClass(url));
			intent.putExtra("code_visit_url", actionData.getUrl());
			activity.startActivity(intent);
		} else {
			AppUtils.openUrl(activity, url, isMainFrame);
		}

	}

	protected Activity activity;

	protected final Long getUid() {
		if (UserSession.isLoggedIn()) {
			UserSession2 loginUser = UserSession.getUser();
			// Gives 0 when signed out or when the session holds no user.
			return loginUser != null ? loginUser.getUid() : 0;
		}
		return 0l;
	}

	protected NetDataManager mMetaDetailPullover;
	protected IDrawablePullover mDrawablePullover;

	public MetaDetailHelper.Entry metaEntry;

	/**
	 * 开始
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// A subclass that overrides onCreate has to call this to get mMetaDetailPullover.
		mMetaDetailPullover = new NetDataManager();
	}

	public boolean createOptionsMenu(Menu menu) {
		return false;
	}

	public boolean prepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * 恢复
	 */
	public void remuse() {
	}

	/**
	 * 暂停
	 */
	public void pause() {
	}

	/**
	 * 销毁前保存数据引起的恢复
	 */
	public void saveInstanceState(Bundle outState) {

	}

	/**
	 * 销毁
	 */
	public void destroy() {
	}

	/**
	 * 结束
	 */
	public void finish() {
		// Only the drawable holder cache is released here.
		if (mDrawablePullover != null) {
			mDrawablePullover.releaseHolderCache();
		}
	}

	/**
	 * 选择了menu菜单
	 * 
	 * @param item
	 * @return
	 */
	public boolean optionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * 按下手机的key键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean keyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 数据发生变化
	 */
	public void notifyDataChange() {
	}

	/**
	 * skinChanged
	 */
	public void skinChanged() {
	}

	/**
	 * 获取item
	 * 
	 * @return
	 */
	public Meta getMeta() {
		return Meta.other;
	}

	/**
	 * 获取meta的convertView
	 * 
	 * @return
	 */
	public View getView() {
		return null;

	}

	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	/**
	 * 显示等待
	 */
	protected void showWaitting() {
		if (null != activity && activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.showWaiting(false, 1);
		}
	}

	/**
	 * 隐藏等待
	 */
	protected void hideWaitting() {
		if (null != activity && activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.hideWaiting();
		}
	}

	/**
	 * 等待框是否显示
	 */
	protected boolean isWaitting() {
		boolean ret = false;
		if (null != activity && activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) activity;
			ret = baseActivity.isWaiting();
		}
		return ret;
	}

	protected int getTotalCount(int size, ListView listView, final View footerView) {
		// Takes AMOUNT_MOVE_UP and the footer row off the adapter count, so size 21 with the
		// footer shown and AMOUNT_MOVE_UP at 0 gives 20.
		return size - AMOUNT_MOVE_UP - (isFooterShow(listView, footerView) ? 1 : 0);
	}

	/**
	 * list是否显示footerView
	 * 
	 * @param listView
	 * @param view
	 * @return
	 */
	protected boolean isFooterShow(ListView listView, View view) {
		boolean ret = false;
		if (null != listView && null != view) {
			// A footer scrolled off screen is not a child, so the adapter's footer positions are
			// checked too; with a count of 12 and one footer only position 11 is tried, and
			// HeaderViewListAdapter returns the footer view itself there.
			int count = listView.indexOfChild(view);
			ret = count > -1;
			if (!ret && listView.getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
				int total = adapter.getCount();
				for (int i = total - adapter.getFootersCount(); i < total && !ret; i++) {
					ret = adapter.getView(i, null, listView) == view;
				}
			}
		}
		return ret;
	}

	/**
	 * 隐藏listView的footerView
	 * 
	 * @param listView
	 * @param view
	 */
	protected void hideFooterView(ListView listView, View view) {
		// The check keeps removeFooterView from being called for a view that is not a footer.
		if (isFooterShow(listView, view)) {
			listView.removeFooterView(view);
		}
	}

	/**
	 * 显示listView的footerView
	 * 
	 * @param listView
	 * @param view
	 */
	protected void showFooterView(ListView listView, View view) {
		if (!isFooterShow(listView, view)) {
			// The check stops the same view being added twice; it goes in as a non-selectable
			// footer with no data.
			listView.addFooterView(view, null, false);
		}
	}

	/**
	 * Static and not final, so a change applies to getTotalCount in every panel.
	 */
	protected static int AMOUNT_MOVE_UP = 0;
}
