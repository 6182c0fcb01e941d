package org.ralmemex.utils.cache;

/**
 * 缓存接口
 */
public interface Cache {
    /**
     * @param key key
     * @return Object
     */
    Object get(String key);

    /**
     * @param key key
     * @param value value
     */
    void put(String key, Object value);

    /**
     * @param key key
     */
    void remove(String key);

    /**
     * 清除
     */
    void clear();
}
