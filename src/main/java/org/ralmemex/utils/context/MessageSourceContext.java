/*
 * Gives static access to the MessageSourceAccessor bean, fetched from the bean factory of
 * SpringContext.get()'s context on every call.
 */
package org.ralmemex.utils.context;

import org.ralmemex.aop.SpringContext;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * Spring MessageSource 的代理类
 */
public final class MessageSourceContext {

    private MessageSourceContext() {}

    /**
     * 获取 Spring MessageSource
     *
     * @return {@link MessageSourceAccessor}
     */
    public static MessageSourceAccessor getMessageSource() {
        // Not cached; Spring's getBean throws if no single MessageSourceAccessor bean is
        // registered.
        return SpringContext.get().getBeanFactory().getBean(MessageSourceAccessor.class);
    }
}
