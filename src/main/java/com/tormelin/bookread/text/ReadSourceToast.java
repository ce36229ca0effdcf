/*
 * Shows a closable banner over the activity's content area when at least one reading source
 * exists, themes it for day or night mode, and removes it on a close tap or after five seconds.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.setting.ReadSettings;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ReadSourceToast {
	public static void showReadSourceToast(Activity activity, int sourceCount) {
		// A zero or negative count shows nothing.
		if (sourceCount > 0) {
			final FrameLayout container = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
			final View toastView = LayoutInflater.from(activity).inflate(R.layout.layout_read_source_toast, null);
			// Tag set 0 is used in day mode and 1 otherwise, applied to the whole inflated tree.
			ViewTagBinder.applyTagsRecursive(toastView, ReadSettings.getInstance().isDayMode() ? 0 : 1);
			View close = toastView.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					container.removeView(toastView);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			container.addView(toastView);
			container.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This still runs if the close button already removed the view; removing a
					// view that is not a child has no effect.
					container.removeView(toastView);
				}
			}, 5000);
		}
	}


}
