package com.ju.lib.datacommunication.network.http.utils;

import java.lang.reflect.Field;

public class ReflectUtil {

    /**
     * Sets the field declared by clazz on target, private ones included.
     */
    public static void setField(Class<?> clazz, Object target, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
