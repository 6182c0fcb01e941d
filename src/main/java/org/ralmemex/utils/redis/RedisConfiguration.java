/*
 * Spring configuration that takes effect only when RedisOperations is on the classpath. It is
 * ordered before Spring Boot's Redis auto-configuration, so the template named here is defined
 * first. That template uses UTF-8 string keys and Base64 JSON values. A second bean wraps this
 * template, selected by name, in RedisTemplateUtils.
 */
package org.ralmemex.utils.redis;

import java.nio.charset.StandardCharsets;

import org.ralmemex.aop.annotation.GuiceBindBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * redis config
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass(RedisOperations.class)
@AutoConfigureBefore(RedisAutoConfiguration.class)
public class RedisConfiguration {

    /**
     * One constant supplies the bean name, the missing-bean condition and the qualifier, which
     * keeps the three in step.
     */
    final static String REDIS_TEMPLATE_BEAN_NAME = "redisTemplate";
    /**
     * 字符串键、JSON 值的 RedisTemplate
     *
     * @param redisConnectionFactory redisConnectionFactoryBean
     * @return RedisTemplate<String, Object>
     */
    @Bean(name = REDIS_TEMPLATE_BEAN_NAME)
    @ConditionalOnMissingBean(name = REDIS_TEMPLATE_BEAN_NAME)
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        // A single serializer instance handles both plain values and hash values, so both are
        // stored as Base64 JSON.
        Jackson2JsonRedisSerializer jackson2JsonRedisSerializer = new Jackson2JsonRedisSerializer();
        template.setValueSerializer(jackson2JsonRedisSerializer);
        template.setHashValueSerializer(jackson2JsonRedisSerializer);
        // Keys and hash keys stay plain UTF-8 strings, so they remain readable and can be matched
        // by pattern.
        RedisSerializer<String> stringRedisSerializer = new StringRedisSerializer(StandardCharsets.UTF_8);
        template.setKeySerializer(stringRedisSerializer);
        template.setHashKeySerializer(stringRedisSerializer);
        return template;
    }

    /**
     * The qualifier selects the template named by the constant even when other RedisTemplate beans
     * exist.
     */
    @Bean
    @GuiceBindBean
    public RedisTemplateUtils redisTemplateUtils(@Qualifier(REDIS_TEMPLATE_BEAN_NAME) RedisTemplate<String, Object> redisTemplate) {
        return new RedisTemplateUtils(redisTemplate);
    }
}
