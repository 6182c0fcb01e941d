/*
 * Starts a Spring Boot context with no web server and runs the library's pieces one after another.
 * It looks up a message, writes and reads a map in Redis through the context's redisTemplate bean,
 * uses a local Caffeine cache, and sends an HTTP GET to the first argument. Each result is printed
 * to standard output.
 */
package org.ralmemex.example;

import java.util.HashMap;
import java.util.Map;

import org.ralmemex.exception.CattleException;
import org.ralmemex.utils.cache.Cache;
import org.ralmemex.utils.cache.CacheConstants;
import org.ralmemex.utils.cache.caffeine.CaffeineCacheManager;
import org.ralmemex.utils.context.MessageSourceContext;
import org.ralmemex.utils.http.RestTemplateUtils;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * 示例应用：通过自动配置使用本库，参数为 GET 的地址
 */
@SpringBootApplication
public class ExampleApplication {

    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        // Try-with-resources closes the context once every step has finished or one has thrown.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(ExampleApplication.class)
                .web(WebApplicationType.NONE).run(args)) {
            System.out.println("message: " + MessageSourceContext.getMessageSource().getMessage("example.greeting", new Object[] {"cattle"}));

            RedisTemplate<String, Object> redisTemplate = context.getBean("redisTemplate", RedisTemplate.class);
            redisTemplate.opsForValue().set("example:map", new HashMap<>(Map.of("name", "cattle", "count", 3)));
            System.out.println("redis: " + redisTemplate.opsForValue().get("example:map"));

            // The manager is built here rather than taken from the context, so this cache belongs
            // to this method alone; the props hold a Caffeine spec capping it at 10 entries.
            Cache cache = new CaffeineCacheManager().getCache("example", Map.of(CacheConstants.CACHE_CAFFEINE, "maximumSize=10"));
            cache.put("key", "value");
            System.out.println("caffeine: " + cache.get("key"));

            try {
                // args[0] must be supplied: an empty argument array throws
                // ArrayIndexOutOfBoundsException, which the catch below does not handle, while a
                // failed request surfaces as CattleException.
                System.out.println("get: " + new RestTemplateUtils(new RestTemplate()).get(args[0], MediaType.TEXT_PLAIN, null, String.class));
            } catch (CattleException e) {
                System.out.println("get failed, code " + e.getCode());
            }
        }
    }
}
