package com.jamdeo.tv.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV maker's ConfigOptionManager (com.jamdeo.tv.common), for tests only: the two
 * static members ScenarioExecutor and AliceCommandExecutor call by reflection, over an in-memory
 * table of int options (for example 50331671 backlight 0..10, 50331654 picture mode).
 */
public final class ConfigOptionManager {
    private static final Map<Integer, Integer> OPTIONS = new HashMap<>();

    private ConfigOptionManager() {}

    public static synchronized boolean setConfigurationIntValue(int key, int value) {
        OPTIONS.put(key, value);
        return true;
    }

    /** -1 for an option never set, as the callers treat an unreadable option. */
    public static synchronized int getConfigurationIntValue(int key) {
        Integer value = OPTIONS.get(key);
        return value == null ? -1 : value;
    }

    public static synchronized void reset() { OPTIONS.clear(); }
}
