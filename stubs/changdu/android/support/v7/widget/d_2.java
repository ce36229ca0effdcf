/*
 * Stand-in for the shrunk int-def annotation of the bundled support library: marks an int as
 * one of the listed values (source only, like AndroidX's @IntDef).
 */
package changdu.android.support.v7.widget;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface d_2 {
    int[] value() default {};
}
