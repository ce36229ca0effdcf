/*
 * Shows an AlertDialog built from copy_wx_layout and passes clicks on its cancel and open_wx
 * views, together with the dialog, to a ClickCallback, so the caller chooses what each button does
 * and when to dismiss.
 */
package com.tormelin.zone.ndaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.tormelin.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CopyWxDialog implements View.OnClickListener {
	Dialog dialog;
	Context context;
	ClickCallback listener;

	/**
	 * Order matters: the layout is set after show(), and the buttons are bound last because
	 * findViewById can only find them once that layout is the dialog's content.
	 */
	protected CopyWxDialog(Context context, ClickCallback listener) {
		dialog = new AlertDialog.Builder(context).create();
		this.listener = listener;
		show();
		setLayout(R.layout.copy_wx_layout);
		bindButtons();
	}

	private void bindButtons() {
		dialog.findViewById(R.id.cancel).setOnClickListener(this);
		dialog.findViewById(R.id.open_wx).setOnClickListener(this);
	}

	public void setLayout(int layout) {
		dialog.setContentView(layout);
	}

	public void show() {
		dialog.show();
	}

	interface ClickCallback {
		void onAction(View view, Dialog dismissDialog);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		if (listener != null) {
			listener.onAction(v, dialog);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

}
