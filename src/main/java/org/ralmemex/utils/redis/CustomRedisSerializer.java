/*
 * Converts any object to Redis bytes and back: serialize applies ObjectUtils serialization, gzip
 * compression, hex encoding and UTF-8 encoding in that order, and deserialize undoes those steps
 * in reverse.
 */
package org.ralmemex.utils.redis;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.ralmemex.exception.CattleException;
import org.ralmemex.utils.auxiliary.CompressUtils;
import org.ralmemex.utils.auxiliary.ObjectUtils;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

/**
 * Stores values as gzip-compressed serialized objects, hex-encoded as UTF-8 text.
 */
public class CustomRedisSerializer implements RedisSerializer<Object> {

    @Override
    public byte[] serialize(Object object) throws SerializationException {
        byte[] bytes = ObjectUtils.serialize(object);
        // Hex encoding doubles the compressed size but keeps the stored value printable ASCII
        // text.
        return StringUtils.getBytesUtf8(Hex.encodeHexString(CompressUtils.compress("gz", bytes)));
    }

    @Override
    public Object deserialize(byte[] bytes) throws SerializationException {
        // Null or empty input is treated as no stored value and returns null instead of reaching
        // hex decoding.
        if (!(bytes == null || bytes.length == 0)) {
            try {
                return ObjectUtils.deserialize(CompressUtils.decompress("gz", Hex.decodeHex(StringUtils.newStringUtf8(bytes))));
            } catch (DecoderException e) {
                // Only a DecoderException from malformed hex is wrapped here; other exceptions
                // pass through unchanged.
                throw new CattleException("不能够被解码:" + e.getMessage(), e);
            }
        }
        return null;
    }
}
