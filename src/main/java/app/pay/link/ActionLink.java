/*
 * Declares a resolved link that can be opened from an Activity and can report its parsed
 * parameters.
 */
package app.pay.link;

import android.app.Activity;

public interface ActionLink {
	public abstract void open(Activity activity,Boolean isCloseApp);
	public abstract String[] getParams();
}
