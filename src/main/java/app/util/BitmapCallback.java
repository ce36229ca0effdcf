/*
 * Callback that receives a loaded bitmap together with an int id.
 */
package app.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap, int id);
}
