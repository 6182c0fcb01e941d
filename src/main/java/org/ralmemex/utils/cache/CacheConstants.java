package org.ralmemex.utils.cache;

/**
 * 缓存常量
 */
public interface CacheConstants {

    /**
     * Caffeine 缓存配置键
     */
    String CACHE_CAFFEINE = "caffeine";
}
