/*
 * Base screen that keeps a stored device id and a sign-in flag and checks both on each resume. If
 * the id changed or a refresh was asked for, it resets its state; if the sign-in flag flipped, it
 * calls onSignInChanged. Child screens call setPending to ask for a refresh or reload, and
 * resetState passes the reload flag to onReload with force true, then clears both flags. A result
 * for request code 59768 while logged in marks both as pending. The empty public methods are hooks
 * for subclasses to override.
 */
package com.tormelin.zone.style;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.search.SearchConstants;
import com.tormelin.zone.sessionmanage.UserSession;

public class BaseStyleActivity extends BaseActivity implements SearchConstants {

	/**
	 * 刷新
	 */
	private boolean refreshPending = false;

	/**
	 * 刷新并请求数据
	 */
	private boolean reloadPending = false;

	/**
	 * The last id read from getDeviceIdNow, used for comparison on resume; it may be null.
	 */
	private String lastUserId = null;
	
	/**
	 * Holds the last value of NdDataHelper.needSignIn so onResume can tell when it changes.
	 */
	private boolean signedIn = false;
	
	private void initData() {
		lastUserId = AppUtils.getDeviceIdNow();
		signedIn = NdDataHelper.needSignIn();
	}

	/**
	 * 子视窗数据更新后的刷新
	 */
	private final boolean isRefreshPending() {
		return refreshPending;
	}

	/**
	 * 某数据刷新后界面状态重置
	 */
	protected final void resetState() {
		// The reload is always forced; reloadPending decides the clean argument.
		final boolean force = true;
		onReload(force, reloadPending);
		// Cleared after onReload, so a setPending call made inside onReload is overwritten.
		setPending(false, false);
		// Read again so the next checkUserChanged compares against the current id.
		lastUserId = AppUtils.getDeviceIdNow();
	}
	
	/**
	 * 子视窗记录需要刷新或重新请求
	 */
	public final void setPending(boolean refresh, boolean reload) {
		refreshPending = refresh;
		reloadPending = reload;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 59768:
				// Only marks both flags; the reload itself happens in the next onResume through
				// checkUserChanged. This code is not passed to super.
				if (UserSession.isLoggedIn()) {
					setPending(true, true);
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A user change is handled before a sign-in change.
		if (checkUserChanged()) {
			resetState();
		}

		// XOR is true only when the cached and current values differ, for example false then true.
		if (signedIn ^ NdDataHelper.needSignIn()) {
			signedIn = NdDataHelper.needSignIn();
			onSignInChanged();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void onSignInChanged() {
		
	}
	
	public void onRefreshLayout() {
		
	}

	public void doReward(View view) {
	}

	public View getRootView() {
		return null;
	}

	public void onRefreshData() {

	}

	public void onPortalItemClick(ProtocolData.PortalItem_Style19_Child item) {

	}

	public void onUpvoteClick(View clickTarget) {
	}

	public void onReload(boolean force, boolean clean) {

	}

	public void onPageShow() {

	}

	public void onPageHide() {

	}

	public void onDataLoaded() {

	}

	public void onPullRefresh() {

	}

	public void onLoginStateChange() {

	}


	public void onTokenExpired() {
	}

	public void onUserInfoUpdate(String field,String value) {

	}

	public void onEmptyData() {

	}

	/**
	 * Whether the stored id changed or a refresh is pending.
	 */
	protected final boolean checkUserChanged() {
		String lastID = AppUtils.getDeviceIdNow();
		// Handles null: two nulls count as no change, and null against an id counts as a change.
		boolean idChange = (lastID != null) ? !lastID.equals(lastUserId) : (lastUserId != null);
		if (idChange) {
			lastUserId = lastID;
		}
		// A pending refresh makes this true even when the id is the same; lastUserId is updated
		// above, so each id change is reported only once.
		return idChange || isRefreshPending();
	}

}
