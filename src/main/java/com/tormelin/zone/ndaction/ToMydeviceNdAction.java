/*
 * For "tomydevices" it runs the base dispatch, then starts DeviceActivity only when an activity is
 * available. With no activity nothing opens, yet 0 is still returned.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.mvp.devices.DeviceActivity;

public class ToMydeviceNdAction extends NdAction {

	@Override
	public String getActionName() {
		return "tomydevices";
	}

	@Override
	protected int onDispatchWithView(WebView view, ActionData data, ActionHandler handler) {
		super.onDispatchWithView(view, data, handler);
		Activity activity = getActivity();
		if(activity != null)
			DeviceActivity.start(getActivity());
		return 0;
	}

	@Override
	protected int onDispatchWithoutView(ActionData data, ActionHandler handler, boolean isResponseClock) {
		return onDispatchWithView(null, data, handler);
	}

}
