/*
 * Registers a Redis template for string keys and JSON-serialized values, active only when Spring
 * Data Redis classes are on the classpath. It then wraps the template in a RedisTemplateUtils bean
 * that is also marked for Guice binding.
 */
package org.ralmemex.utils.redis;

import java.nio.charset.StandardCharsets;

import org.ralmemex.aop.annotation.GuiceBindBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * redis模板自动配置
 *
 */
@ConditionalOnClass(RedisOperations.class)
public class RedisAutoConfiguration {

    /**
     * Backs off when any other bean of this return type already exists, so an application-defined
     * template takes precedence over this one.
     */
    @Bean
    @ConditionalOnMissingBean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // A single serializer instance handles both plain values and hash values.
        final Jackson2JsonRedisSerializer jsonRedisSerializer = new Jackson2JsonRedisSerializer();
        redisTemplate.setValueSerializer(jsonRedisSerializer);
        redisTemplate.setHashValueSerializer(jsonRedisSerializer);
        // Keys and hash keys are stored as plain UTF-8 strings. The raw casts below only satisfy
        // the setters' generic signatures.
        final StringRedisSerializer stringRedisSerializer = new StringRedisSerializer(StandardCharsets.UTF_8);
        redisTemplate.setKeySerializer((RedisSerializer) stringRedisSerializer);
        redisTemplate.setHashKeySerializer((RedisSerializer) stringRedisSerializer);
        return redisTemplate;
    }

    /**
     * Takes the template bean as a parameter, so the template is created first.
     */
    @Bean
    @GuiceBindBean
    public RedisTemplateUtils redisTemplateUtils(RedisTemplate<String, Object> redisTemplate) {
        return new RedisTemplateUtils(redisTemplate);
    }
}
