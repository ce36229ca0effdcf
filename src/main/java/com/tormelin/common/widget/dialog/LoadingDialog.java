/*
 * ProgressDialog subclass that adds nothing but the plain context constructor.
 */
package com.tormelin.common.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框（转圈加提示文字）。
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
