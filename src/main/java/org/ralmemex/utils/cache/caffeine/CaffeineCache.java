/*
 * Adapts a Caffeine cache to the library's Cache interface and passes each call straight to it.
 */
package org.ralmemex.utils.cache.caffeine;

import org.ralmemex.utils.cache.Cache;

/**
 * Caffeine 缓存分类
 */
public class CaffeineCache implements Cache {
    /**
     * Caffeine 缓存
     */
    private final com.github.benmanes.caffeine.cache.Cache<Object, Object> cache;

    /**
     * @param cache Caffeine 缓存
     */
    public CaffeineCache(com.github.benmanes.caffeine.cache.Cache<Object, Object> cache) {
        this.cache = cache;
    }

    @Override
    public Object get(String key) {
        // Returns null when the key is absent or has been evicted.
        return this.cache.getIfPresent(key);
    }

    @Override
    public void put(String key, Object value) {
        this.cache.put(key, value);
    }

    @Override
    public void remove(String key) {
        // Removing a key that is not present does nothing.
        this.cache.invalidate(key);
    }

    @Override
    public void clear() {
        this.cache.invalidateAll();
    }
}
