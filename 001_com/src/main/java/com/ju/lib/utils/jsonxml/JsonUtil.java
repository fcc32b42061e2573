/*
 * Turns JSON text into an object of the given class with one shared Gson, reporting parse errors
 * as a JuPlatException with code 0.
 */
package com.ju.lib.utils.jsonxml;

import com.google.gson.Gson;
import com.ju.lib.utils.base.JuPlatException;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> classOfT) throws JuPlatException {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            throw new JuPlatException(0, "parse json failed: " + e.getMessage());
        }
    }
}
