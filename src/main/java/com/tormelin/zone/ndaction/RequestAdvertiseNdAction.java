/*
 * Parses the advertise parameter into ad units and passes them, with a listener, to
 * AdvertiseRequester.requestAdvertise on the activity's content view. When afterViewObtainType is
 * 4, the listener sends a report to the server on reward through protocol 5205. The report holds
 * every link parameter plus the ad's identifiers. A reply with state 10000 then calls the page's
 * JavaScript function named by jsfunctionname, and the reply's errMsg is toasted either way.
 * Otherwise the host activity is the listener if it implements AdListener2. The no-view path
 * passes a null WebView, so no script call can come from it.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tormelin.advertise.AdFullEventListener;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdUnitConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 显示广告的NdAction
 */
public class RequestAdvertiseNdAction extends NdAction
{

	// 调用js函数的格式
	private static String jsCallFormat = "javascript:%s('%s')";

	@Override
	protected int onDispatchWithView(WebView linkView, final ActionData linkTarget, ActionHandler handler)
	{
		super.onDispatchWithView(linkView, linkTarget, handler);
		// Nothing is parsed or requested without a host activity.
		if (getActivity() == null)
			return 0;

		// 广告参数格式：sdkType|adType|unitId;sdkType|adType|unitId
		String adParam = linkTarget.getParam("advertise");
		// For example "0|1|unitA;2|3|unitB" splits into two segments, and each segment becomes one
		// AdUnit.
		String[] adUnits = adParam.split(";");
		String[] aryTemp = null;
		final List<AdvertiseRequester.AdUnit> list = new ArrayList<AdvertiseRequester.AdUnit>();
		AdvertiseRequester.AdUnit adUnit = null;

		for (String unit : adUnits)
		{
			// The pipe is escaped because split takes a regular expression.
			aryTemp = unit.split("\\|");
			// A segment with fewer than three fields or a non-numeric code throws and is skipped;
			// the remaining segments are still added.
			try
			{
				int adSdkType = Integer.valueOf(aryTemp[0].trim());
				int adType = Integer.valueOf(aryTemp[1].trim());
				String unitId = aryTemp[2].trim();
				adUnit = new AdvertiseRequester.AdUnit();
				// The numeric codes are turned into enum types by AdUnitConverter; the unit id is
				// kept as trimmed text.
				adUnit.adSdkType = AdUnitConverter.toSdkType(adSdkType);
				adUnit.adType = AdUnitConverter.toAdType(adType);
				adUnit.unitId = unitId;
				list.add(adUnit);
			} catch (Throwable e)
			{
			}
		}

		final AdListener2 adListener = getActivity() instanceof AdListener2 ? (AdListener2) getActivity() : null;

		AdListener2 myAdListener = null;

		if ("4".equalsIgnoreCase(linkTarget.getParam("afterViewObtainType")))
		{
			myAdListener = new AdFullEventListener()
			{
				@Override
				public void onAdReward(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId)
				{
					NetWriter netWriter = new NetWriter();
					// All link parameters are appended first, then the four ad fields, so the
					// server gets the page's context together with the ad that rewarded.
					netWriter.append((Map) linkTarget.getParams());
					netWriter.append("AdSdkType", adSdkType.name());
					netWriter.append("AdType", adType.name());
					netWriter.append("adAppId", adAppId);
					netWriter.append("adUnitId", adUnitId);

					String sURL = netWriter.url(5205);
					NetDataManager netDataManager = new NetDataManager();
					DataListener<ProtocolData.BaseResponse> listener = new DataListener<ProtocolData.BaseResponse>()
					{
						
						@Override
						public void onPulled(int id, ProtocolData.BaseResponse result, DataResult resultObject)
						{
							// A null reply ends here with no toast and no script call.
							if (result == null)
								return;

							// Only state 10000 triggers the page callback; the toast below runs
							// for any non-null reply.
							if (result.resultState == 10000)
							{
								String jsfunctioname = linkTarget.getParam("jsfunctionname");
								if (!TextUtils.isEmpty(jsfunctioname))
								{
									String jsfunctionparams = linkTarget.getParam("jsfunctionparams");
									// A missing jsfunctionparams becomes an empty string, so the
									// call is made with an empty argument.
									if (TextUtils.isEmpty(jsfunctionparams))
										jsfunctionparams = "";
	
									if (linkView != null)
									{
										// For example jsfunctionname "onReward" with
										// jsfunctionparams "a" gives javascript:onReward('a').
										String jsUrl = String.format(jsCallFormat, jsfunctioname, jsfunctionparams);
										linkView.loadUrl(jsUrl);
										
										// Reports the same URL to the analytics SDK after it is
										// loaded.
										SensorsDataAutoTrackHelper.loadUrl2(linkView, jsUrl);
									}
								}
							}
							ToastHelper.queueShortText(result.errMsg);
						}

						@Override
						public void onError(int id, int errorCode, DataResult resultObject)
						{
							// Network errors and exceptions are handed to DataListenerHelper, not
							// shown to the user here.
							DataListenerHelper.notifyIgnored(this, id, errorCode, resultObject);
						}

						@Override
						public void onException(int id, int errorStatus, DataResult resultObject, Throwable exception)
						{
							DataListenerHelper.notifyException(this, id, errorStatus, resultObject, exception);
						}
					};

					netDataManager.pullData(DataSourceType.ACT, 5205, sURL, ProtocolData.BaseResponse.class, null, null,
							listener, true);
				}

				@Override
				public void onAdShow(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId)
				{
				}

				@Override
				public void onAdClick(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId)
				{
				}
				
				@Override
				public void onSuccess(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId)
				{
				}

				@Override
				public void onError(AdvertiseError error)
				{
				}

				@Override
				public void onAdSkip(AdSdkType adSdkType, AdType adType, String adAppId, String adUnitId)
				{

				}
			};
		} else
		{
			myAdListener = adListener;
		}

		// The request is made only when AppUtils.isBlockedDevice() returns true; either way the
		// method returns 0.
		if (AppUtils.isBlockedDevice())
		{
			AdvertiseRequester.requestAdvertise((ViewGroup) getActivity().findViewById(android.R.id.content), list, null, 0, myAdListener);
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData linkTarget, ActionHandler handler, boolean bNewActivity)
	{
		// Sends a null WebView, which the reward callback checks before loading script.
		return onDispatchWithView(null, linkTarget, handler);
	}

	@Override
	public String getActionName()
	{
		return "requestadvertise";
	}
}
