package com.ju.lib.utils.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Thread-safe cache of at most maxSize entries; putting past the limit drops the least recently
 * used one.
 */
public class JuLruCache<K, V> {
    private final LinkedHashMap<K, V> mMap;

    public JuLruCache(final int maxSize) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V getData(K key) {
        return mMap.get(key);
    }

    public synchronized V putData(K key, V value) {
        return mMap.put(key, value);
    }

    public synchronized V removeData(K key) {
        return mMap.remove(key);
    }
}
