package kd.bos.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's cache: drops the least recently used entry past its size, safe for
 * concurrent callers.
 */
public class LRUCache<K, V> {

    private final Map<K, V> map;

    public LRUCache(int capacity) {
        map = Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        });
    }

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }
}
