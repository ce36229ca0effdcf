/*
 * Stand-in for the bundled support library's LinearLayoutCompat: AndroidX's LinearLayoutCompat.
 */
package changdu.android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayoutCompat extends androidx.appcompat.widget.LinearLayoutCompat {

    public LinearLayoutCompat(Context context) {
        super(context);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shrunk name of the layout params (width, height, weight). */
    public static class b_2 extends LayoutParams {

        public b_2(int width, int height, float weight) {
            super(width, height, weight);
        }
    }
}
