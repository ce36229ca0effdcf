/*
 * Converts dp to whole pixels using the system display density.
 */
package app.common.util;

import android.content.res.Resources;

public class DisplayUtil {
	public static int dpToPx(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
