/*
 * Holds TypeMarker, a marker annotation for classes and interfaces that stays readable through
 * reflection at run time.
 */
package com.tormelin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Markers {

    @Target(ElementType.TYPE) // 类或接口
    @Retention(RetentionPolicy.RUNTIME) // 运行时
    public @interface TypeMarker {
    }
}
