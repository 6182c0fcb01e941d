/*
 * Checks the byte formats of three Redis serializers. The JSON one stores Base64 of JSON that
 * Spring's GenericJackson2JsonRedisSerializer can read, the object one stores Base64 of Java
 * serialization, and the custom one stores hex text of gzip data. It also checks that the
 * processSerialize and processDeserialize hooks act on the inner bytes, before Base64 encoding and
 * after decoding.
 */
package org.ralmemex.utils.redis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;
import org.ralmemex.exception.CattleException;
import org.ralmemex.utils.auxiliary.ObjectUtils;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;

class RedisSerializersTest {

    private static final List<String> VALUE = new ArrayList<>(List.of("x", "y"));

    @Test
    void jsonSerializerStoresBase64OfJson() {
        Map<String, Object> map = new HashMap<>(Map.of("name", "cattle", "count", 3));
        byte[] stored = new Jackson2JsonRedisSerializer().serialize(map);
        assertTrue(Base64.isBase64(stored));
        // Decoding the Base64 leaves JSON that Spring's generic serializer reads back to an equal
        // map.
        assertEquals(map, new GenericJackson2JsonRedisSerializer().deserialize(Base64.decodeBase64(stored)));
        assertEquals(map, new Jackson2JsonRedisSerializer().deserialize(stored));
    }

    @Test
    void objectSerializerStoresBase64OfJavaSerialization() {
        ObjectRedisSerializer serializer = new ObjectRedisSerializer();
        byte[] stored = serializer.serialize(VALUE);
        assertArrayEquals(ObjectUtils.serialize(VALUE), Base64.decodeBase64(stored));
        assertEquals(VALUE, serializer.deserialize(stored));
        // Null and empty input both deserialize to null.
        assertNull(serializer.deserialize(null));
        assertNull(serializer.deserialize(new byte[0]));
    }

    @Test
    void subclassHooksRunInsideTheBase64() {
        Jackson2JsonRedisSerializer reversing = new Jackson2JsonRedisSerializer() {
            @Override
            protected byte[] processSerialize(byte[] bytes) {
                return reverse(bytes);
            }

            @Override
            protected byte[] processDeserialize(byte[] bytes) {
                return reverse(bytes);
            }
        };
        byte[] stored = reversing.serialize("text");
        // "text" serializes to the JSON "text" with its quotes, and reversing that gives "txet"
        // with the quotes still at both ends; the Base64 layer wraps the reversed bytes.
        assertEquals("\"txet\"", new String(Base64.decodeBase64(stored), StandardCharsets.UTF_8));
        assertEquals("text", reversing.deserialize(stored));

        ObjectRedisSerializer reversingObject = new ObjectRedisSerializer() {
            @Override
            protected byte[] processSerialize(byte[] bytes) {
                return reverse(bytes);
            }

            @Override
            protected byte[] processDeserialize(byte[] bytes) {
                return reverse(bytes);
            }
        };
        stored = reversingObject.serialize(VALUE);
        // Here the reversed Java-serialized bytes are what sits inside the Base64.
        assertArrayEquals(reverse(ObjectUtils.serialize(VALUE)), Base64.decodeBase64(stored));
        assertEquals(VALUE, reversingObject.deserialize(stored));
    }

    @Test
    void customSerializerStoresHexOfGzip() throws Exception {
        CustomRedisSerializer serializer = new CustomRedisSerializer();
        byte[] stored = serializer.serialize(VALUE);
        // The stored bytes are hex text, and decoding the hex yields the gzip stream.
        byte[] gzip = Hex.decodeHex(new String(stored, StandardCharsets.UTF_8));
        // 0x1f and 0x8b are the two magic bytes that open every gzip stream.
        assertEquals((byte) 0x1f, gzip[0]);
        assertEquals((byte) 0x8b, gzip[1]);
        assertEquals(VALUE, serializer.deserialize(stored));
        // Empty input gives null, while text that is not valid hex is reported as CattleException.
        assertNull(serializer.deserialize(new byte[0]));
        assertThrows(CattleException.class, () -> serializer.deserialize("not hex".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Reversing twice restores the input, so each pair of hooks undoes itself on the way back.
     */
    private static byte[] reverse(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }
}
