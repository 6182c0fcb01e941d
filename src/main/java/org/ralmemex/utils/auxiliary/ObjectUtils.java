package org.ralmemex.utils.auxiliary;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 对象序列化工具类
 */
public final class ObjectUtils {

    private ObjectUtils() {}

    /**
     * Java 序列化
     *
     * @param object 需要序列化的对象，须实现 {@link Serializable}
     * @return 序列化后的字节
     */
    public static byte[] serialize(Object object) {
        // An object that does not implement Serializable fails this cast with ClassCastException.
        return SerializationUtils.serialize((Serializable) object);
    }

    /**
     * Java 反序列化，null 或空字节返回 null
     *
     * @param bytes 序列化后的字节
     * @return 对象
     */
    public static Object deserialize(byte[] bytes) {
        // Null and empty input both map to null before any stream is read; the Redis serializer
        // tests depend on this for both cases.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // The result's class is whatever the bytes describe, so the caller casts it.
        return SerializationUtils.deserialize(bytes);
    }
}
