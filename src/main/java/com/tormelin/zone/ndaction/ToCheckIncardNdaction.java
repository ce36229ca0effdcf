/*
 * Handles the "tocheckincard" action, a recharge or payment entry. It requires a logged-in user,
 * copies that user's account data into the shared PayManager config, reads the payment parameters
 * and picks a product group with PayManager2. It then starts either a direct payment through
 * PayActivity or, as a fallback, the recharge center through MoneyNavigator. The view path
 * delegates to the viewless one.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import app.util.PayConfig;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.ralmetix.app.PayActivity;
import app.util.PayManager;
import com.ralmetix.app.PayManager2;

public class ToCheckIncardNdaction extends NdAction {

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		return onDispatchWithoutView(data, handler, false);
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean call) {
		// -1 is returned only when a login is required; both payment branches return 0.
		int result = -1;
		
		Activity activity = getActivity();
		UserSession2 user = UserSession.getUser();
		// With no session or a uid of 0 or below, the login screen is opened with request code 10
		// and nothing else runs.
		if (user == null || user.getUid() <= 0) {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivityForResult(intent, 10);
			return result;
		}
		
		String uid = user.getAccount();
		// The PayManager singleton config is filled with the user's account, nickname, balances
		// and uid before any payment starts.
		PayManager.getInstance().config.account = uid;
		PayManager.getInstance().config.nickName = user.getNickName();
		PayManager.getInstance().config.money = user.getMoney();
		PayManager.getInstance().config.giftMoney = user.getGiftMoney();
		PayManager.getInstance().config.userId = user.getUid();

		//检查是否有 itemid 传过来
		String itemId = data.getParam("itemId");
		if (StringUtil.isEmpty(itemId)) {
			itemId = data.getParam("itemid");
		}
		
		//计费点
		data.getParam("olditemid");
		
		// 使用多少钱支付
		String money = data.getParam("money");
		
		int payCode = 0;
		try {
            // A missing or non-numeric code leaves payCode at 0.
            payCode = Integer.valueOf(data.getParam("code"));
		} catch (Throwable e) {
			Logger.d(e);
		}
        
		String shopItemId = data.getParam("shopItemId");
		if (StringUtil.isEmpty(shopItemId)) {
			shopItemId = data.getParam("shopitemid");
        }
		
		//券码id
		try {
			Long.valueOf(data.getParam("couponid")).longValue();
		} catch (Throwable e) {
		}
		
		//支付sdk 调用界面的title
		String title = data.getParam("title");
        
        //渠道选择
		boolean pickChannel = "1".equalsIgnoreCase(data.getParam("pickchannel"));
		
		// The bypass flag is true only when neither supportPickChannel nor pickchannel equals "1".
		// For example, supportPickChannel=1 with no pickchannel gives false.
		boolean coByPass = false;
        if (!"1".equalsIgnoreCase(data.getParam("supportPickChannel"))
                && !pickChannel) {
            coByPass = true;
        }
		PayConfig.ProductGroup pg = PayManager2.selectPay(payCode, coByPass);
		
		if (StringUtil.isEmpty(title)) {
            title = activity.getString(R.string.vip_recharge);
		}
        //SDK是否可用
		if (pg == null || !PayManager2.isPaySupported(activity, pg)
                || (StringUtil.isEmpty(money) && StringUtil.isEmpty(itemId))) {
			
			//启动充值中心
            if (activity instanceof PayManager2.PaySuccessListener) {
                PayManager2.setSuccessListener((PayManager2.PaySuccessListener) activity);
            }
			MoneyNavigator.showNotEnoughWithToast(activity, false);
            return 0;
		}else {
            // Money, shopItemId, itemId, title and the group's minVersion are forwarded; the other
            // arguments are fixed at 0 or 0L.
            PayActivity.startPay(activity, 
                                    0,
	                                pg.minVersion,
	                                money,
	                                shopItemId,
                                    0L,
                                    0,
	                                itemId,
	                                title);
		}
        return 0;
	}

	@Override
	public String getActionName() {
		return "tocheckincard";
	}
	
}
