/* Stand-in for the shrunk @Nullable annotation of the annotation library the app was built with. */
package f.c.a;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface e_2 {
}
