/*
 * Keeps one Cache per name in a concurrent map and builds missing caches through the subclass's
 * createCache.
 */
package org.ralmemex.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存管理器基类，按名称持有已创建的缓存分类
 */
public abstract class AbstractCacheManager implements CacheManager {
    /**
     * 缓存分类名称与缓存分类
     */
    private final Map<String, Cache> caches = new ConcurrentHashMap<>();

    @Override
    public Cache getCache(String name, final Map<String, String> props) {
        // Props are used only on the first call for a name; later calls return the stored cache
        // unchanged.
        return this.caches.computeIfAbsent(name, key -> this.createCache(key, props));
    }

    @Override
    public void removeCache(String name) {
        // After removal, the next getCache for this name builds a new, empty cache.
        this.caches.remove(name);
    }

    /**
     * 创建缓存分类
     *
     * @param name  缓存分类名称
     * @param props 缓存配置
     * @return Cache
     */
    protected abstract Cache createCache(String name, final Map<String, String> props);
}
