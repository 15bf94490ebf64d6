package ru.zalnera.cashregister.commons.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxSize entries that drops the least recently used one first.
 */
public class LruCache<K, V> {
    private final Map<K, V> map;

    public LruCache(int maxSize) {
        // true selects access order, so get also moves a key to the newest end. removeEldestEntry
        // runs after each put.
        map = new LinkedHashMap<K, V>(maxSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
