/*
 * Stand-in for Reword (shrunk name d.a.a.a): keeps the registered view transformers and, for each
 * inflated view they handle, the string resources named in its attributes; a = register a
 * transformer, c = re-apply the texts to a view tree (after the strings changed).
 */
package d.a.a;

import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class a {

    private static final List<d.a.a.e.a<? extends View>> transformers = new ArrayList<d.a.a.e.a<? extends View>>();
    private static final Map<View, Map<String, Integer>> viewResources = new WeakHashMap<View, Map<String, Integer>>();

    public static void a(d.a.a.e.a<? extends View> transformer) {
        transformers.add(transformer);
    }

    /** Records the resource attributes a transformer reads and applies them once. */
    static void onViewCreated(View view, AttributeSet attrs) {
        for (d.a.a.e.a<? extends View> transformer : transformers) {
            if (!transformer.c().isInstance(view)) {
                continue;
            }
            Map<String, Integer> found = new HashMap<String, Integer>();
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                int res = attrs.getAttributeResourceValue(i, 0);
                if (res != 0 && transformer.d().contains(name)) {
                    found.put(name, res);
                }
            }
            if (!found.isEmpty()) {
                viewResources.put(view, found);
                apply(transformer, view, found);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void apply(d.a.a.e.a<T> transformer, View view, Map<String, Integer> resources) {
        transformer.a((T) view, resources);
    }

    public static void c(View view) {
        Map<String, Integer> resources = viewResources.get(view);
        if (resources != null) {
            for (d.a.a.e.a<? extends View> transformer : transformers) {
                if (transformer.c().isInstance(view)) {
                    apply(transformer, view, resources);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                c(group.getChildAt(i));
            }
        }
    }
}
