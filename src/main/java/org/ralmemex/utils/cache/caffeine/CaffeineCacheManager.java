/*
 * Supplies Caffeine-backed caches for the cache manager. createCache reads the Caffeine spec
 * string stored under the "caffeine" key of the category's properties, rejects a blank one, and
 * builds a Caffeine cache from that spec wrapped in a CaffeineCache.
 */
package org.ralmemex.utils.cache.caffeine;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.ralmemex.exception.CattleException;
import org.ralmemex.utils.cache.AbstractCacheManager;
import org.ralmemex.utils.cache.Cache;
import org.ralmemex.utils.cache.CacheConstants;

/**
 * Caffeine 缓存管理器
 */
public class CaffeineCacheManager extends AbstractCacheManager {
    /**
     * 创建缓存分类
     *
     * @param name  缓存分类名称
     * @param props 缓存配置
     * @return Cache
     */
    @Override
    protected Cache createCache(String name, final Map<String, String> props) {
        String cacheSpec = props.get(CacheConstants.CACHE_CAFFEINE);
        // A missing, empty or whitespace-only spec fails here with the category name in the
        // message, before any cache is built; props itself must not be null.
        if (StringUtils.isBlank(cacheSpec)) {
            throw new CattleException("Caffeine缓存分类'" + name + "'的Spec为空");
        }
        return new CaffeineCache(Caffeine.from(cacheSpec).build());
    }
}
