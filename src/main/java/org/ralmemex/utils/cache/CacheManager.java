package org.ralmemex.utils.cache;

import java.util.Map;

/**
 * 缓存管理器
 */
public interface CacheManager {
    /**
     * 获取缓存分类
     *
     * @param name 缓存分类名称
     * @param props 缓存配置
     * @return Cache
     */
    Cache getCache(String name, final Map<String, String> props);

    /**
     * 将指定的缓存分类移除
     *
     * @param name 缓存分类名称
     */
    void removeCache(String name);
}
