package com.ralmetix.app;

import android.app.Activity;

import androidx.annotation.Nullable;

import app.pay.web.alipay.AlipayCallback;
import com.ralmetix.business.OrderFixOperations;

public interface PayHost extends OrderFixOperations {

    /**
     * 是否支持当前设备
     */
    boolean isDeviceSupport();

    /**
     * 支付界面
     */
    Class<? extends PayActivity> getPayClass();

    /**
     * 修复订单的Service
     */
    @Nullable
    Class<? extends OrderFixService> getFixService();

    /**
     * 拦截Wap支付回调URL
     *
     * @param from     发起的Activity
     * @param url      回调URL
     * @param callback 返回拦截状态的回调
     * @return 是否拦截
     */
    boolean interceptWebPay(Activity from, String url, AlipayCallback callback);
}
