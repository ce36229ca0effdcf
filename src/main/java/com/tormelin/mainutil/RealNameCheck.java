/*
 * Gates an action behind a real-name verification and reports the outcome through
 * RealNameCallback. The state is static and shared across calls: the account last checked, whether
 * its server check (protocol 1023) passed, whether it has a real name, and a soft reference to the
 * latest callback. checkRealName either calls onSuccess at once, queries the server, or starts
 * RealNameCheckActivity. The host activity must pass its activity result to onRealNameResult so
 * the callback receives onSuccess or onCancel.
 */
package com.tormelin.mainutil;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.RealNameCheckActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.lang.ref.SoftReference;

/**
 * 实名校验
 */
public class RealNameCheck {
    public interface RealNameCallback{
        void onSuccess();

        void onCancel();
    }

    /**
     * Request code for RealNameCheckActivity; onRealNameResult handles only results that carry it.
     */
    private static final int REQUEST_CODE_REAL_NAME = 1003;

    /**
     * 记录账户
     */
    private static String checkedAccount;

    /**
     * 检测结果
     */
    private static boolean checkPassed;

    /**
     * 是否有实名制
     */
    private static boolean hasRealName;

    /**
     * Held softly, so the callback can be cleared before a result arrives. In that case neither
     * onSuccess nor onCancel is called, and on a failed result a lost-reference error is logged.
     */
    private static  SoftReference<RealNameCallback> callbackRef;

    public static void checkRealName(final BaseActivity baseActivity, final RealNameCallback callback) {
        // A true result from needRealNameCheck means no check is required, so the callback
        // succeeds immediately.
        if(needRealNameCheck()){
            if(callback != null) {
                callback.onSuccess();
            }
            return;
        }

        // The callback is stored before the session checks. With no session or no account, the
        // method returns without calling it.
        callbackRef = new SoftReference<>(callback);
            final UserSession2 userSession = UserSession.getUser();

        if(userSession == null){
            return;
        }

        final String account = userSession.getAccount();

        if(account == null){
            return;
        }

        // This branch is reached only for an account whose check passed but which has no real
        // name, so the verification screen is opened.
        if(account.equals(checkedAccount) && checkPassed){ //判断这个账户 是否已检查过
            Intent intent = new Intent(baseActivity, RealNameCheckActivity.class);
            intent.putExtra("phone", userSession.getPhone());
            intent.putExtra("account", account);
            baseActivity.startActivityForResult(intent, REQUEST_CODE_REAL_NAME);
            checkedAccount = account;
        }else {
            // Any other case resets the cached result and asks the server, showing a waiting
            // indicator until the reply arrives.
            checkPassed = false;
            hasRealName = false;
            checkedAccount = account;

            baseActivity.showWaiting(0);
            NetDataManager netDataManager = new NetDataManager();
            final NetWriter netWriter = new NetWriter();
            String url = netWriter.url(1023);
            netDataManager.submitPullIfExpired(DataSourceType.ACT, 1023, url,
                    ProtocolData.Response_1023.class, null, null, new DataListener<ProtocolData.Response_1023>() {


                        @Override
                        public void onPulled(int from, ProtocolData.Response_1023 response, DataResult result) {

                            if(baseActivity != null) {
                                baseActivity.hideWaiting();
                            }

                            // A resultState of 10000 counts as a passed check. Any other value
                            // shows errMsg and leaves checkPassed false.
                            checkPassed = response.resultState == 10000;
                            hasRealName =  false;
                            if (response.resultState == 10000) {
                                hasRealName = response.hasRealName;
                                if(hasRealName){

                                    if(callbackRef != null && callbackRef.get() != null) {
                                        callbackRef.get().onSuccess();
                                    }
                                }else{//未实名则进入实名认证页面
                                    // Re-entering with checkedAccount and checkPassed now set
                                    // takes the branch that opens RealNameCheckActivity.
                                    checkRealName(baseActivity, callback);
                                }
                            } else {
                                ToastHelper.queueShortText(response.errMsg);
                            }
                        }


                        @Override
                        public void onError(int source, int errorCode, DataResult result) {
                            checkPassed = false;
                            hasRealName = false;

                            if(baseActivity != null) {
                                baseActivity.hideWaiting();
                            }

                            ToastHelper.queueShortText("errorCode:" + errorCode);
                        }

                        @Override
                        public void onException(int from, int errorCode, DataResult result, Throwable throwable) {
                            DataListenerHelper.notifyException(this, from, errorCode, result, throwable);
                        }
                    }, true);
        }
    }

    /**
     * 无需实名制检测或当前用户已通过检测时返回 true
     */
    public static boolean needRealNameCheck(){
        // 首先根据value来判断
        boolean enable = ResourceUtil.getBoolean2(R.bool.needCheckRealName);
        // When the needCheckRealName resource is false, every user passes. Otherwise only the
        // checked account with both flags set passes, and having no session gives false.
        if(!enable){
            return true;
        }

        final UserSession2 userSession = UserSession.getUser();
        if(userSession != null){
            String account = userSession.getAccount();
            boolean accountChecked = account != null && account.equals(checkedAccount);
            // 当前用户已经实名制过
            return accountChecked && hasRealName && checkPassed;
        }

        return false;
    }

    public static
    void onRealNameResult(BaseActivity activity, int requestCode, int resultCode, Intent pintent) {
        if(requestCode == REQUEST_CODE_REAL_NAME){ //实名制回调
            if (resultCode == Activity.RESULT_OK){
                // RESULT_OK marks the current account as having a real name. checkPassed keeps its
                // earlier value, so needRealNameCheck returns true afterwards only if the server
                // check also passed.
                checkedAccount = UserSession.getUser().getAccount();

                hasRealName = true;

                if(callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onSuccess();
                }
            }

            // Any other result leaves hasRealName false and sends onCancel. If hasRealName was
            // already true, a result other than OK calls neither callback.
            if(!hasRealName){ //未成功
                if(callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onCancel();
                }else{
                    Logger.error("Lost WeakReference:"+callbackRef);
                }
            }
        }
    }

    /**
     * 设置检测结果
     */
    public static void setCheckPassed(boolean pass){
        // Only sets the pass flag; hasRealName and the checked account stay unchanged.
        checkPassed = pass;
    }
}
