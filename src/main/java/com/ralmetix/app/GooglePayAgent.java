/*
 * Google payment agent. It reports the device as supported, names GoogleOrderFixService as its fix
 * service and iCDPayGooglePlayPay as its pay screen, and fix() starts that service. Web payments
 * are not intercepted.
 */
package com.ralmetix.app;

import android.app.Activity;
import android.content.Intent;

import app.pay.web.alipay.AlipayCallback;

import com.tormelin.frame.FrameGlobals;
import com.ralmetix.business.GoogleOrderFixService;

/************************************************************************
 Module:Google支付
 *************************************************************************/
public class GooglePayAgent extends AbsPayAgent {
	/**
	 * 该设备是否支持对应的功能
	 */
	@Override
	public boolean isDeviceSupport() {
		return true;
	}


	@Override
	public Class<? extends OrderFixService> getFixService() {
		return GoogleOrderFixService.class;
	}

	@Override
	public void fix() {
		// Uses the application context, so starting the service does not depend on any activity
		// still being alive.
		Intent service = new Intent(FrameGlobals.appContext, GoogleOrderFixService.class);
		FrameGlobals.appContext.startService(service);
	}

	@Override
	public Class<? extends PayActivity> getPayClass() {
		return iCDPayGooglePlayPay.class;
	}

	@Override
	public void close() {
	}

	@Override
	public boolean interceptWebPay(Activity activity, String html, AlipayCallback callback) {
		return false;
	}
}
