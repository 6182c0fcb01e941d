/*
 * Uses the same Base64 and hook pipeline as the JSON serializer, but the payload is produced by
 * ObjectUtils.serialize and read back by ObjectUtils.deserialize. An override of
 * processDeserialize must reverse processSerialize, and Base64 decoding must come before it.
 */
package org.ralmemex.utils.redis;

import org.apache.commons.codec.binary.Base64;
import org.ralmemex.utils.auxiliary.ObjectUtils;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class ObjectRedisSerializer implements RedisSerializer<Object> {

    @Override
    public byte[] serialize(Object value) throws SerializationException {
        byte[] bytes = ObjectUtils.serialize(value);
        return Base64.encodeBase64(processSerialize(bytes));
    }

    protected byte[] processSerialize(byte[] bytes) {
        return bytes;
    }

    @Override
    public Object deserialize(byte[] bytes) throws SerializationException {
        byte[] decodedBytes = Base64.decodeBase64(bytes);
        return ObjectUtils.deserialize(processDeserialize(decodedBytes));
    }

    protected byte[] processDeserialize(byte[] bytes) {
        return bytes;
    }

}
