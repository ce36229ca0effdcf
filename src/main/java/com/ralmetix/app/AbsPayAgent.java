/*
 * Default no-op PayHost. It reports no device support, declines web pay, returns null for both
 * service and pay classes, and does nothing on fix or close. A channel subclass overrides only the
 * members it needs.
 */
package com.ralmetix.app;

import android.app.Activity;

import androidx.annotation.Nullable;

import app.pay.web.alipay.AlipayCallback;

/**
 * 支付代理的默认实现
 */
public abstract class AbsPayAgent implements PayHost {

    /**
     * 该设备是否支持对应的功能
     */
    @Override
    public boolean isDeviceSupport() {
        return false;
    }

    @Override
    public boolean interceptWebPay(Activity activity, String html, AlipayCallback callback) {
        return false;
    }

    @Override
    public void fix() {

    }

    @Override
    @Nullable
    public Class<? extends OrderFixService> getFixService() {
        return null;
    }

    @Override
    public Class<? extends PayActivity> getPayClass() {
        return null;
    }

    @Override
    public void close() {

    }
}
