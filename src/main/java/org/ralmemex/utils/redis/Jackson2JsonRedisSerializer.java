/*
 * Wraps Spring's GenericJackson2JsonRedisSerializer so that values are written as Base64 text of
 * JSON that leaves out null fields. serialize turns the value into JSON, passes the bytes through
 * the processSerialize hook, then Base64-encodes them. deserialize runs the same steps in reverse
 * order. Subclasses may override the two hooks, but processDeserialize must undo whatever
 * processSerialize does.
 */
package org.ralmemex.utils.redis;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.Consumer;

import org.apache.commons.codec.binary.Base64;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class Jackson2JsonRedisSerializer implements RedisSerializer<Object> {

    private final GenericJackson2JsonRedisSerializer genericJackson2JsonRedisSerializer;

    public Jackson2JsonRedisSerializer() {
        // A null configurer means only the NON_NULL inclusion rule is applied.
        this(null);
    }

    public Jackson2JsonRedisSerializer(Consumer<ObjectMapper> objectMapperConfigurer) {
        genericJackson2JsonRedisSerializer = new GenericJackson2JsonRedisSerializer();
        // NON_NULL is set before the caller's configurer runs, so a configurer can still override
        // the inclusion rule.
        genericJackson2JsonRedisSerializer.configure(objectMapper -> {
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            if (objectMapperConfigurer != null) {
                objectMapperConfigurer.accept(objectMapper);
            }
        });
    }

    @Override
    public byte[] serialize(Object value) throws SerializationException {
        byte[] bytes = genericJackson2JsonRedisSerializer.serialize(value);
        // The hook sees raw JSON, and only its output is Base64-encoded, so the stored value is
        // ASCII text.
        return Base64.encodeBase64(processSerialize(bytes));
    }

    protected byte[] processSerialize(byte[] bytes) {
        return bytes;
    }

    @Override
    public Object deserialize(byte[] bytes) throws SerializationException {
        // Decoding comes first because Base64 was the last step in serialize.
        byte[] decodedBytes = Base64.decodeBase64(bytes);
        return genericJackson2JsonRedisSerializer.deserialize(processDeserialize(decodedBytes));
    }

    protected byte[] processDeserialize(byte[] bytes) {
        return bytes;
    }
}
