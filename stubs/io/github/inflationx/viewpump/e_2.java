/*
 * Stand-in for ViewPump (shrunk name e): the interceptors run on every view inflated through a
 * context wrapped by f_2.d. d() starts a builder, a(...) adds an interceptor, c(...) is the
 * custom-view-creation flag, b() builds, h(...) installs.
 */
package io.github.inflationx.viewpump;

import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class e_2 {

    /** Called with each inflated view and the attributes it was inflated from. */
    public interface Interceptor {
        void onViewCreated(View view, AttributeSet attrs);
    }

    static List<Interceptor> interceptors = new ArrayList<Interceptor>();

    final List<Interceptor> list;
    final boolean customViewCreation;

    private e_2(Builder builder) {
        list = builder.list;
        customViewCreation = builder.customViewCreation;
    }

    public static Builder d() {
        return new Builder();
    }

    public static void h(e_2 viewPump) {
        interceptors = viewPump.list;
    }

    public static class Builder {
        private final List<Interceptor> list = new ArrayList<Interceptor>();
        private boolean customViewCreation = true;

        public Builder a(Interceptor interceptor) {
            list.add(interceptor);
            return this;
        }

        public Builder c(boolean customViewCreation) {
            this.customViewCreation = customViewCreation;
            return this;
        }

        public e_2 b() {
            return new e_2(this);
        }
    }
}
