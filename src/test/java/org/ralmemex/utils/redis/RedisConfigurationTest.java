/*
 * Starts a throwaway redis-server on a free loopback port, which needs the executable on the PATH,
 * and boots an auto-configured context pointed at it. The test checks that the redisTemplate bean
 * stores keys as plain strings and values as Base64 text of JSON carrying an @class property. A
 * raw StringRedisTemplate on the same connection factory shows what was actually stored.
 */
package org.ralmemex.utils.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;

class RedisConfigurationTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {}

    private static Process redis;
    private static int port;

    @BeforeAll
    static void startRedis() throws Exception {
        // The socket only finds a free port and is closed before Redis binds it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Snapshots and the append-only file are turned off, so the server writes no data files.
        redis = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no").inheritIO().start();
        // Polls for a connection every 100 ms and gives up after 101 failed attempts, or as soon
        // as the process has exited, rethrowing the last connect error.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (i == 100 || !redis.isAlive()) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopRedis() {
        redis.destroy();
    }

    @Test
    @SuppressWarnings("unchecked")
    void redisTemplateStoresBase64JsonUnderPlainKeys() {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class)
                .web(WebApplicationType.NONE).run("--spring.data.redis.port=" + port)) {
            RedisTemplate<String, Object> template = context.getBean("redisTemplate", RedisTemplate.class);
            StringRedisTemplate raw = new StringRedisTemplate(context.getBean(RedisConnectionFactory.class));
            Map<String, Object> value = new HashMap<>(Map.of("name", "cow"));
            String json = "{\"@class\":\"java.util.HashMap\",\"name\":\"cow\"}";

            template.opsForValue().set("herd:1", value);
            assertEquals(value, template.opsForValue().get("herd:1"));
            // Decoding the stored string gives the JSON above, and the raw template finding herd:1
            // shows the key was stored unencoded.
            assertEquals(json, decode(raw.opsForValue().get("herd:1")));

            // Hash values pass through the same encoding as plain values.
            template.opsForHash().put("herd", "first", value);
            assertEquals(value, template.opsForHash().get("herd", "first"));
            assertEquals(json, decode((String) raw.opsForHash().get("herd", "first")));
        }
    }

    private static String decode(String base64) {
        return new String(Base64.decodeBase64(base64), StandardCharsets.UTF_8);
    }
}
