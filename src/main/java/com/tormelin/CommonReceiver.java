/*
 * Handles this app's common broadcast carrying an advertising id under the AAID key and/or an
 * adjust id. It builds a request URL from whichever ids are present plus AppUtils.getFrameCode. If
 * AppUtils.isFrameEnabled accepts that URL's hash for the 1000 interval, it submits a pull through
 * DataHandler.
 */
package com.tormelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.AppConstants;
import com.tormelin.common.data.DataHandler;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class CommonReceiver 
	extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
		String aaid = intent.getStringExtra(AppConstants.AaidKeys.aaidKey);
		String adjustId = intent.getStringExtra("KEY_ADJUST_ID");

		// With neither id present, no request is built.
		if (StringUtil.isEmpty(aaid) && StringUtil.isEmpty(adjustId)) {
			return;
		}

		NetWriter writer = new NetWriter();
		if (!StringUtil.isEmpty(aaid)) {
			writer.append("idfa", aaid);
		}
		writer.append("androidId", AppUtils.getFrameCode());
		if (!StringUtil.isEmpty(adjustId)) {
			writer.append("adjustId", adjustId);
		}
		// The URL is built after all parameters are appended, so its hash covers them. The same
		// protocol code is passed to submitPullIfExpired below.
		String url = writer.url(8104);

		int interval = 1000;
		if (!AppUtils.isFrameEnabled(url.hashCode(), interval)) {
			return;
		}

		DataHandler dataHandler = new DataHandler();
		dataHandler.submitPullIfExpired(DataSourceType.ACT, 8104,
				url, ProtocolData.BaseResponse.class, null, null, null, true);
	}
}
