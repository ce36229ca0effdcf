/*
 * Stand-in for Reword's view transformer interface (shrunk name d.a.a.e.a): c = the view class it
 * handles, d = the attribute names it reads, a = apply the string resources found in them.
 */
package d.a.a.e;

import android.view.View;

import java.util.Map;
import java.util.Set;

public interface a<T extends View> {

    Class<T> c();

    Set<String> d();

    void a(T view, Map<String, Integer> resources);
}
