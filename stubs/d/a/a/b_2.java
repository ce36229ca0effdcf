/*
 * Stand-in for Reword's ViewPump interceptor holder (shrunk name d.a.a.b): b runs the registered
 * transformers on each inflated view.
 */
package d.a.a;

import android.util.AttributeSet;
import android.view.View;

import io.github.inflationx.viewpump.e_2;

public class b_2 {

    public static final e_2.Interceptor b = new e_2.Interceptor() {
        @Override
        public void onViewCreated(View view, AttributeSet attrs) {
            a.onViewCreated(view, attrs);
        }
    };
}
