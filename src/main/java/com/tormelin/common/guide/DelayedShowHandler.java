/*
 * Handler that, on any message, shows the guide stored in its ShowWizardTask through
 * WizardGuide.showWizardNow.
 */
package com.tormelin.common.guide;

import android.os.Handler;
import android.os.Message;

class DelayedShowHandler extends Handler
{
	final ShowWizardTask task;
	
	DelayedShowHandler(ShowWizardTask task)
	{
		this.task = task;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		WizardGuide.showWizardNow(task.activity, task.wizardType, task.listener);
	}
}
