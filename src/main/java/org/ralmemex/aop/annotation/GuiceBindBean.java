package org.ralmemex.aop.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记需要绑定的 Bean
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface GuiceBindBean {
}
