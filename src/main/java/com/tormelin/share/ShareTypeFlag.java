/*
 * Source-only marker annotation for int arrays of share platform types.
 */
package com.tormelin.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareTypeFlag {
}
