/*
 * Holds a RedisTemplate with String keys and Object values, set once at construction and never
 * replaced.
 */
package org.ralmemex.utils.redis;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * RedisTemplate 使用工具类
 */
public class RedisTemplateUtils {
    /**
     * RedisTemplate 对象
     */
    private final RedisTemplate<String, Object> redisTemplate;

    /**
     * @param redisTemplate RedisTemplate 对象
     */
    public RedisTemplateUtils(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }
}
