/*
 * Runs the VIP membership screen: it loads request 1030 into the model, sizes grid cells, tracks
 * the chosen charge item and starts payment for it. loadData fills the model from the response and
 * then asks the view to render it. onBuyClick reads the model's auto-renew and VIP flags and the
 * selected item, and refuses purchases those flags rule out. payForItem either starts PayActivity
 * for a logged-in user or opens the login page. A successful return from payment with
 * RECHARGE_REQUEST_CODE triggers loadData again, so the page shows the new membership state.
 */
package com.tormelin.mvp.vipMember2;

import android.app.Activity;
import android.content.Intent;

import app.util.PayConfig;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.ralmetix.app.PayActivity;
import app.util.PayManager;

public class VipMemberPresenter extends BasePresenter<VipMember2Contract.VipMember2View, VipMember2Contract.VipMember2Model>
		implements VipMember2Contract.VipMember2Presenter

{
	/**
	 * Passed to PayActivity.startPay; onActivityResult reloads only when this code comes back with
	 * RESULT_OK.
	 */
	private final static int RECHARGE_REQUEST_CODE = 9936;

	public VipMemberPresenter(VipMember2Contract.VipMember2View view) {
		super(view);
	}

	private void onInit() {

	}

	@Override
	public VipMember2Contract.VipMember2Model createModel() {
		return new VipMember2ModelImpl();
	}

	@Override
	public int getSpanSize(int position) {
		VipMember2Contract.VipMember2Model model = getModel();
		ProtocolData.Response_1030_ChargeItem chargeItem = model.getChargeItems().get(position);
		if (chargeItem.itemType == 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void loadData() {
		// The waiting view is hidden in both onPulled and onError; onException hands the failure
		// to DataListenerHelper instead.
		getView().showDefaultWaiting();
		onInit();
		NetWriter netWriter = new NetWriter();
		String url = netWriter.url(1030);
		new NetDataManager().pullData(DataSourceType.ACT,
				1030,
				url,
				ProtocolData.Response_1030.class,
				null,
				null,
				new DataListener<ProtocolData.Response_1030>() {

					@Override
					public void onPulled(int requesetId,
										 ProtocolData.Response_1030 result,
										 DataResult fromCache) {
						// Only result state 10000 updates the model and view, so any other state
						// keeps the previously loaded items and flags.
						if (result.resultState == 10000) {
							VipMember2Contract.VipMember2Model model = getModel();
							// A missing SignCard or VipCard counts as false rather than failing.
							model.setAutoRenew(result.SignCard!=null && result.SignCard.HasMonthCard);
							model.setChargeItems(result.ChargeItems);
							model.setVip(result.VipCard!=null && result.VipCard.IsBuyVip);
							if(getView()!=null) {
								getView().showUserInfo(result);
							}
						}
						if(getView()!=null) {
							getView().hideWaiting();
						}
						// errMsg is toasted for every pulled result, successful or not.
						ToastHelper.showShortText(result.errMsg);
					}

					@Override
					public void onError(int requestId, int errorCode, DataResult fromCache) {
						if(getView()!=null) {
							getView().hideWaiting();
						}
					}

					@Override
					public void onException(int requestId, int errorCode, DataResult fromCache, Throwable e) {
						DataListenerHelper.notifyException(this, requestId, errorCode, fromCache, e);
					}
				},
				true);
	}

	@Override
	public void onBuyClick() {
		VipMember2Contract.VipMember2View view = getView();
		// Toast strings and the payment or login screens are started from an Activity, so a view
		// that is not one makes the click a no-op.
		if (!(view instanceof Activity)) {
			return;
		}

		Activity activity = (Activity) view;
		ProtocolData.Response_1030_ChargeItem item = getModel().getSelectedItem();
		// Two cases block buying: ChargeType 1 while auto-renew is on shows the month-card tip,
		// and ChargeType 2 while already VIP shows the VIP tip. A null item passes both checks,
		// logs in debug builds, and is then dropped by payForItem.
		if (!getModel().isAutoRenew() || item == null || item.ChargeType != 1) {
			if(!getModel().isVip() || item == null || item.ChargeType != 2) {
				if(item==null&& AppConfig.debugLog){
					Logger.d("money item no  check..");
				}
			}else{
				ToastHelper.showShortText(activity.getString(R.string.purchases_vip_tip));
				return;
			}
		}else{
			ToastHelper.showShortText(activity.getString(R.string.month_card_buy_tip));
			return;
		}
		// Without a default pay channel the purchase stops here; the toast appears only in debug
		// builds.
		PayConfig.ProductGroup category = getModel().getDefaultPayChannel();

		if(category==null){
			if(AppConfig.debugLog){
				ToastHelper.showShortText("category == null");
			}
			return;
		}

		payForItem(activity,category,item);
	}

	private void payForItem(Activity activity,
							PayConfig.ProductGroup category,
							ProtocolData.Response_1030_ChargeItem item) {
		// Reached with a null item when nothing is selected, since onBuyClick does not stop on
		// that case.
		if(item==null){
			return;
		}

		Activity context = activity;
		UserSession2 userSession2 = UserSession.getUser();
		// A session counts as logged in only when it exists and its uid is positive.
		if (userSession2 != null && userSession2.getUid() > 0) {
			String userName = userSession2.getAccount();

			// The shared PayManager config is filled before startPay so the payment page sees the
			// current user.
			PayManager.getInstance().config.account = userName;// passport
			PayManager.getInstance().config.nickName = userSession2.getNickName();// nick name
			PayManager.getInstance().config.money = userSession2.getMoney();// money
			PayManager.getInstance().config.vipLevel = userSession2.getVipLv(); // vip等级
			PayManager.getInstance().config.userId = userSession2.getUid();// uid

			// These fixed values go to startPay as the strings "100" and "800", with book id 0 and
			// the selected item's ItemId.
			int bType = 100;
			int bId = 800;
			long bookId = 0;

			PayActivity.startPay(context, RECHARGE_REQUEST_CODE, category.minVersion, ""+bType, ""+bId, bookId, 0, item.ItemId ,context.getString(R.string.vip_recharge));
		} else // 没有用户登录，跳转到登陆界面
		{
			Intent intent = new Intent(context, UserLoginActivity.class);
			// Uses request code 10, which onActivityResult ignores, so logging in does not reload
			// the page by itself.
			context.startActivityForResult(intent, 10);
		}
	}

	@Override
	public void onItemSelected(ProtocolData.Response_1030_ChargeItem item) {
		// Items with itemType 1 cannot be selected; any other item is stored in the model and the
		// list is redrawn to show the new choice.
		if (item != null && item.itemType != 1) {
			getModel().selectItem(item);
			getView().showChargeItems(getModel().getChargeItems());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			if(requestCode == RECHARGE_REQUEST_CODE){
				loadData();
			}
		}
	}
}
