/*
 * Single-method contract that turns a raw byte array into a value of type T. It can be implemented
 * with a lambda.
 */
package org.ralmemex.utils.redis;

public interface RedisValueTypeConverter<T> {

    T convert(byte[] bytes);

}
