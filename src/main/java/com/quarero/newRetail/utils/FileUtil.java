/*
 * Uses reflection over the object's own declared fields to tell whether it holds any data.
 */
package com.quarero.newRetail.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FileUtil {
    /** True when every instance field of the object is null or an empty string. */
    public static boolean isAllFieldNull(Object object) throws IllegalAccessException {
        // Only fields declared by the runtime class are read; inherited ones are not.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // Primitive fields come back boxed and never null, so any int field makes the result
            // false.
            Object value = field.get(object);
            if (value != null && !"".equals(value)) {
                return false;
            }
        }
        return true;
    }
}
