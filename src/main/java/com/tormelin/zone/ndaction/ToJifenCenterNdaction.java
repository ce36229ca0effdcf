/*
 * Handles "tojifencenter" by logging a "check_in" analytics event and starting NewSignActivity for
 * a result. It takes an optional scroll-to-tasks flag and an optional request code from the action
 * parameters. buildUrl writes those same keys, so the two must stay in step.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.sign.NewSignActivity;

import java.util.HashMap;
import java.util.Map;

public class ToJifenCenterNdaction extends NdAction {

	private static final String SCROLL_TO_TASKS_KEY = "scrollToTasks";
	/**
	 * This is the request code used when the action gives none or a non-numeric one.
	 */
	public static int DEFAULT_REQUEST_CODE = 10000;
	
	@Override
	public String getActionName() {
		return "tojifencenter";
	}
	

	
	@Override
	protected int onDispatchWithView(WebView view, ActionData data,
			ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		Activity activity = getActivity();
		if(activity!=null){
			AnalyticsRegistry.getAnalytics().onEvent(getActivity(), "check_in", null);
			
			Intent intent = newIntent(data, NewSignActivity.class);
			String scrollTaskParam = data.getParam(SCROLL_TO_TASKS_KEY);
			if(!StringUtil.isEmpty(scrollTaskParam)){
				int scrollToTask = 0;
				try{
					// A non-numeric value leaves 0, so only "1" sets the flag true. An empty
					// parameter adds no extra at all.
					scrollToTask = Integer.valueOf(scrollTaskParam);
				}catch(Throwable e){}
				
				intent.putExtra(NewSignActivity.EXTRA_SCROLL_TO_TASKS, scrollToTask == 1 ? true : false);
			}
			int requestCode = DEFAULT_REQUEST_CODE;
			// "request_code" is parsed as an int, and a parse failure falls back to
			// DEFAULT_REQUEST_CODE.
			String requestCodeStr = data.getParam("request_code");
			if(!StringUtil.isEmpty(requestCodeStr)){
				try{
					requestCode = Integer.valueOf(requestCodeStr);
				}catch(Throwable e){
					requestCode = DEFAULT_REQUEST_CODE;
				}
			}
			
			activity.startActivityForResult(intent, requestCode);
		}
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler,
			boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}
	
	/**
	 * track_position is always written, and intent_flag only when clearPreActivities is true.
	 * scrollToTasks is written as 1 or 0. request_code is written only when it is above 0, so 0
	 * leaves dispatch on DEFAULT_REQUEST_CODE. For example, buildUrl(5, true, false, 3) gives
	 * track_position=3, scrollToTasks=1 and request_code=5.
	 */
	public static String buildUrl(int requestCode, boolean scrollToTasks, boolean clearPreActivities, long trackPosition) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("track_position", String.valueOf(trackPosition));
		if (clearPreActivities) {
			paramsMap.put("intent_flag", String.valueOf(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		paramsMap.put(SCROLL_TO_TASKS_KEY, String.valueOf(scrollToTasks ? 1 : 0));
		if(requestCode>0){
			paramsMap.put("request_code", String.valueOf(requestCode));
		}
		return ActionUrlBuilder.buildUrl("tojifencenter", paramsMap);
	}

}
