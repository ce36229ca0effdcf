/*
 * Holds one process-wide Context: getContext fetches it lazily by dispatching action 10007 through
 * Dispatcher and caching the returned extra, while setContext replaces it directly.
 */
package app.util;

import android.content.Context;

import app.dispatch.ActionData;
import app.dispatch.Dispatcher;

public class AppContext {
	private static Context context;

	public static Context getContext() {
		if (context == null) {
			ActionData data = new ActionData();
			Dispatcher.INSTANCE.dispatch(1, 10007, data);
			Object obj = data.extra;
			// A null extra leaves the field null, so the next call dispatches again.
			if (obj != null)
				context = (Context) obj;
		}
		return context;
	}


	private static AppContext instance = new AppContext();

	public static AppContext getInstance() {
		return instance;
	}

	public static void setContext(Context context) {
		AppContext.context = context;
	}
}
