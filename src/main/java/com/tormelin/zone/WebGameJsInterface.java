/*
 * Bridges JavaScript in a game web page to the app. The constructor keeps the Activity and uses it
 * as the listener when it implements WebViewListener. The share, refresh, shortcut, game-centre
 * and close methods only forward to that listener and do nothing without one. paygame runs the
 * payment flow: it guards against repeat calls, sends users who are not logged in to the login
 * screen, and validates the user, server and price strings. It then shows either a confirm dialog
 * that fills the shared order object and opens a recharge URL, or an insufficient-balance dialog
 * that leads to top-up. release drops both references.
 */
package com.tormelin.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.setting.SettingSchemeManager;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.zone.ndaction.RequestPayNdAction;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import java.util.ArrayList;

/**
 * 游戏类的js调用接口类
 */
@SuppressLint("DefaultLocale")
public class WebGameJsInterface {

    /**
     * Key passed with 1000 to AppUtils.isFrameEnabled at the start of paygame; when that check
     * fails, the call returns before doing anything else.
     */
    private static final int ONE_CLICK_ID = 19088743;
    /**
     * Stays null when the Activity is not a WebViewListener, which is why each forwarding method
     * checks it first.
     */
    com.tormelin.zone.xwebview.WebViewListener anInterface;
    Activity mActivity;

    public WebGameJsInterface(Activity activity) {
        this.mActivity = activity;
        if(activity instanceof com.tormelin.zone.xwebview.WebViewListener){
            anInterface = (com.tormelin.zone.xwebview.WebViewListener) activity;
        }
    }

    /**
     * 填充游戏计费参数字段
     */

    private void addGameOrderParam(com.ralmetix.app.OrderInfo orderInfo,String hGameName, String productId, String itemName, String tid,
            int serverId) {
		// Writes into the order object in place; the game name also decides the pay codes below.
		orderInfo.itemName = itemName;//游戏商品名称
		orderInfo.productId = productId;//游戏商品id
		orderInfo.gameName = hGameName;//游戏名称
		orderInfo.serverId = serverId;//游戏服务器id
        orderInfo.payCodes = getSupportPayCode(hGameName);
        orderInfo.extraParam =tid;//游戏透传参数
    }

    /**
     * 根据游戏名来获取要支持的支付方式
     */
    private ArrayList<Integer> getSupportPayCode(String hGameName) {
        // There are three cases. A stories-product build gets only 999. Otherwise the game's info
        // string is split on commas and each integer entry is kept, so "3,x,14" gives [3, 14].
        // With no info string the list is 19, 14, 3 in that order.
        ArrayList<Integer> supportPayCodeList = new ArrayList<Integer>();
        if (ResourceUtil.getBoolean2(R.bool.is_stories_product)) {
            supportPayCodeList.add(999);
        } else {
            String infoString = AppUtils.getHGameInfoString(hGameName);
            if (!TextUtils.isEmpty(infoString)) {// 判断有无
                String[] infos = infoString.split(",");
                int payCode = 0;
                for (String info : infos) {
                    try {
                        // A non-numeric entry throws, is printed and is skipped, so one bad entry
                        // does not discard the rest.
                        payCode = Integer.parseInt(info);
                        supportPayCodeList.add(payCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                supportPayCodeList.add(19);
                supportPayCodeList.add(14);
                supportPayCodeList.add(3);
            }
        }

        return supportPayCodeList;
    }

    /**
     * 清理游戏一些计费参数
     */
    public void clearGameOrderPara(com.ralmetix.app.OrderInfo orderInfo) {
    	// Resets the game-specific order fields to empty, zero or null; the user id and account
    	// set by paygame are left as they are.
    	orderInfo.itemName = "";
    	orderInfo.productId = "";
    	orderInfo.gameName = "";
    	orderInfo.serverId = 0;
    	orderInfo.payCodes = null;
    	orderInfo.extraParam = "";
    }

    /**
     * 是否支持分享
     */
    @JavascriptInterface
    public boolean isSupportShare() {
        // Always true.
        return true;
    }

    /**
     * 分享功能
     */
    @JavascriptInterface
    public void gameshare(String title, String img, String intro, String url,
            String gid) {
        // The gid argument reaches the listener as its last parameter.
        Logger.d("title:" + title + ",img:" + img + ",intro:" + intro
                + ",url:" + url + ",target:" + gid);
        if (anInterface != null) {
            anInterface.onSubmit(title, img, intro, url, gid);
        }
    }

    /**
     * 刷新游戏
     */

    @JavascriptInterface
    public void refreshGame() {
        if (anInterface != null) {
            anInterface.onReload();
        }
    }

    /**
     * 添加到桌面快捷方式
     */
    @JavascriptInterface
    public void createShortCut() {
        // Forwards to the listener's onBack callback.
        if (anInterface != null) {
            anInterface.onBack();
        }
    }

    /**
     * 游戏中心
     */
    @JavascriptInterface
    public void goGameCenter() {
        // Forwards to the listener's onLoadEnd callback.
        if (anInterface != null) {
            anInterface.onLoadEnd();
        }
    }

    /**
     * 关闭游戏
     */
    @JavascriptInterface
    public void closeGame() {
        // Forwards to the listener's onLoadStart callback.
        if (anInterface != null) {
            anInterface.onLoadStart();
        }
    }

    /**
     * 小说背景购买完成
     */
    @JavascriptInterface
    public void readingBackgroundPurchaseComplete() {
        // Refreshes the bought backgrounds and needs no listener.
        SettingSchemeManager.requestBoughtBackgrounds();
    }

    @JavascriptInterface
    public void paygame(final String hGameName, String userid, final String productId, String price, String serverid,String productTips,
                        final String itemName,String clientPayPerPid) {
		
		// Exits with no side effects when the click guard refuses the call.
		if (!AppUtils.isFrameEnabled(ONE_CLICK_ID,1000)) {
            return;
		}
        final int id;
        final int money;
		int moneyValue;
		
        // For a user who is not logged in, the login screen is started with request code 10 and
        // the call ends. Nothing here resumes the payment, so the page has to call paygame again.
        if (!UserSession.isLoggedIn()) {
            Intent intent = new Intent(mActivity, UserLoginActivity.class);
            mActivity.startActivityForResult(intent, 10);
            return;
        } else {
            final UserSession2 user = UserSession.getUser();
            // A session with no user object, or with a uid of 0 or less, is handled the same as
            // being logged out.
            if (user == null || user.getUid() <= 0) {
                Intent intent = new Intent(mActivity, UserLoginActivity.class);
                mActivity.startActivityForResult(intent, 10);
                return;
            }
            
            // This is the PayManager instance's config object, changed in place, so values written
            // here stay on it after this call. The account is set before the checks below, even
            // when they fail.
            final com.ralmetix.app.OrderInfo orderInfo = app.util.PayManager.getInstance().config;
            orderInfo.account = user.getAccount();

            try {
                // A userid that is not an integer shows an error toast and stops before any
                // dialog.
                id = Integer.parseInt(userid);// 用户id
                orderInfo.userId = id;
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.queueShortText(mActivity.getString(R.string.uid_err));
                return;
            }

            // 服务器id
            final int serverId;
            try {
                serverId = Integer.parseInt(serverid);
            } catch (Exception e) {
                e.printStackTrace();
                ToastHelper.queueShortText(mActivity
                        .getString(R.string.server_err));
                return;
            }
            
            // The price is parsed as a double and truncated toward zero: "9.99" becomes 9 and
            // "0.5" becomes 0. Any parse failure, including a null price, also gives 0, which the
            // next check rejects with a toast.
            try {
                // 金额
                moneyValue = (int)Double.valueOf(price).doubleValue();
            } catch (Throwable e) {
                e.printStackTrace();
                moneyValue = 0;
            }
            money = moneyValue;
            if (money == 0) {
                ToastHelper.queueLongText("param error:" + price);
                return;
            }
            // Uses integer division: a balance of 950 gives 9, so a price of 9 passes and 10 does
            // not. Both dialogs format their message with money × 100, for example 900 for a price
            // of 9.
            if (user.getMoney() / 100 >= money) {
                final CustomDialog ndialog;
                ndialog = new CustomDialog(mActivity, ResourceUtil.getString(
                                R.string.hite_humoral), String.format(
                        ResourceUtil.getString(R.string.game_pay_message),
                        money * 100), ResourceUtil.getString(R.string.cancel),
                        ResourceUtil.getString(R.string.common_btn_confirm));

                // 确认充值显示
                ndialog.setListener(new CustomDialog.ButtonCallback() {

                    // On confirm, fills the game fields on the shared order and builds a recharge
                    // URL with 999 as its first argument, the truncated amount and the product id.
                    // It hands the URL to the global handler with this Activity and then dismisses
                    // the dialog.
                    @Override
                    public void doButton2() {
                        // 设置支付的方式
                        // 其他计费参数
                        addGameOrderParam(orderInfo, hGameName, productId,
                                price, itemName, serverId);
                        String url = RequestPayNdAction.buildRechargeUrl(999,
								money, productId, 0,
								"", "");
						ActivityHandlerHolder.getListener().handle(
								mActivity, url);

                        ndialog.dismiss();

                    }

                    @Override
                    public void doButton1() {
                        // Cancel only closes the dialog; the order object keeps the user id and
                        // account already written.
                        ndialog.dismiss();
                    }
                });
                ndialog.show();
            } else {
                final CustomDialog ndialog = new CustomDialog(mActivity,
                        ResourceUtil.getString(R.string.hite_humoral),
                        String.format(
                                ResourceUtil
                                        .getString(R.string.game_pay_not_enough_message),
                                money * 100), ResourceUtil
                                .getString(R.string.cancel), ResourceUtil
                                .getString(R.string.go_charge_coin));
                ndialog.setListener(new CustomDialog.ButtonCallback() {

                    @Override
                    public void doButton2() {
                        // Clears the game fields before moving to the insufficient-balance screen,
                        // so they are not left on the shared order.
                        clearGameOrderPara(orderInfo);
                        MoneyNavigator.showNotEnoughWithToast(mActivity, false);
                        ndialog.dismiss();
                    }

                    @Override
                    public void doButton1() {
                        ndialog.dismiss();
                    }
                });
                ndialog.show();
            }
        }
    }

    /**
     * After this call the forwarding methods become no-ops because the listener is null.
     */
    public void release() {
       mActivity =null;
       anInterface=null;
    }
}
