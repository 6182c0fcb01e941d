/*
 * Labels for categories of value types, from primitives, dates and collections to Class and Null.
 * The enum has no fields or methods.
 */
package org.ralmemex.utils.reflect.constant;

/**
 * 类型
 */
public enum ClassType {
    Array,
    Enum,
    Long,
    Int,
    Double,
    String,
    Boolean,
    Date,
    SqlDate,
    Timestamp,
    Time,
    List,
    Map,
    Byte,
    Char,
    Short,
    Object,
    Class,
    ClassObject,
    BigDecimal,
    BigInteger,
    Null
}
