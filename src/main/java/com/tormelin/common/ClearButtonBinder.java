/*
 * Sets up the clear button inside a view so that a click empties the edit field sharing the
 * button's parent, then reports the click to the analytics auto-track helper.
 */
package com.tormelin.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tormelin.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ClearButtonBinder {
	public static void bindClearButton(View v){
		View clearBtn=v.findViewById(R.id.clean_btn);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				try{
					// Here v is the clicked button, not the bound view, so the field is found
					// through the button's parent; a missing field or a wrong type throws and is
					// silently ignored.
					EditText editText =(EditText)((ViewGroup)v.getParent()).findViewById(R.id.edit_view);
					editText.setText("");
				}catch (Exception e) {
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
}
