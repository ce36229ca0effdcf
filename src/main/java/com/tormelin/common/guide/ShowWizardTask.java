/*
 * Runnable carrying one guide request; when run on the UI thread it delays the guide's display by
 * delayMillis through a DelayedShowHandler message.
 */
package com.tormelin.common.guide;

import android.app.Activity;

import com.tormelin.common.guide.WizardGuide.WizardDismissListener;
import com.tormelin.common.guide.WizardGuide.WizardType;

final class ShowWizardTask implements Runnable
{
	final Activity activity;
	final WizardType wizardType;
	final WizardDismissListener listener;
	final int delayMillis;
	
	ShowWizardTask(Activity activity, WizardType wizardType, WizardDismissListener listener, int delayMillis)
	{
		this.activity = activity;
		this.wizardType = wizardType;
		this.listener = listener;
		this.delayMillis = delayMillis;
	}
	
	@Override
	public void run()
	{
		// The handler is created inside run, which postShowWizard posts to the UI thread, so it
		// uses that thread's looper and showWizardNow runs there.
		DelayedShowHandler handler = new DelayedShowHandler(this);
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}
	
}
