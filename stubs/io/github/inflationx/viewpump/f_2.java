/*
 * Stand-in for ViewPump's context wrapper (shrunk name f): d(context) gives a context whose
 * LayoutInflater creates each view itself and hands it to the installed interceptors.
 */
package io.github.inflationx.viewpump;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class f_2 {

    private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app.", "android.view." };

    public static Context d(final Context base) {
        return new ContextWrapper(base) {
            private LayoutInflater inflater;

            @Override
            public Object getSystemService(String name) {
                if (LAYOUT_INFLATER_SERVICE.equals(name)) {
                    if (inflater == null) {
                        inflater = new PumpInflater(LayoutInflater.from(base), this);
                    }
                    return inflater;
                }
                return super.getSystemService(name);
            }
        };
    }

    static class PumpInflater extends LayoutInflater {

        PumpInflater(LayoutInflater original, Context context) {
            super(original, context);
            // Factory2 is installed only when the copied inflater has no factory yet, because
            // LayoutInflater refuses to take a second one. When a factory is already set, as
            // AppCompat sets one, no interceptor ever runs here. ViewPump instead wraps the
            // existing factory.
            if (getFactory() == null) {
                setFactory2(new Factory2() {
                    @Override
                    public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                        View view = create(name, ctx, attrs);
                        if (view != null) {
                            for (e_2.Interceptor interceptor : e_2.interceptors) {
                                interceptor.onViewCreated(view, attrs);
                            }
                        }
                        return view;
                    }

                    @Override
                    public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                        return onCreateView(null, name, ctx, attrs);
                    }
                });
            }
        }

        private View create(String name, Context ctx, AttributeSet attrs) {
            if (name.indexOf('.') >= 0) {
                try {
                    return createView(ctx, name, null, attrs);
                } catch (Exception e) {
                    return null;
                }
            }
            for (String prefix : PREFIXES) {
                try {
                    return createView(ctx, name, prefix, attrs);
                } catch (Exception e) {
                    // try the next package
                }
            }
            return null;
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new PumpInflater(this, newContext);
        }
    }
}
