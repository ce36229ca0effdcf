/*
 * Copies the value of every public field, inherited ones included, from src to target by
 * reflection, printing and skipping any field that cannot be read or set.
 */
package com.tormelin;

import java.lang.reflect.Field;

public class FieldCopier {

    /**
     * 简单字段复制（仅 public 字段）
     *
     * @param src    数据源
     * @param target 需要复制的对象
     */
    public static <T> void copyFields(T src, T target) {
        // Fields come from src's runtime class, so set succeeds only when target is an instance of
        // that class.
        Class<?> targetClass = src.getClass();
        Field[] fields = targetClass.getFields();

        for (Field f : fields) {
            try {
                Object value = f.get(src);
                f.set(target, value);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

}
