/*
 * Keeps the running Spring application context in a static field when Spring hands it over, so
 * static code can reach it through get(), and registers a fallback MessageSourceAccessor bean.
 */
package org.ralmemex.aop;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * 持有当前运行的 Spring 上下文，作为自动配置注册
 */
@Configuration(proxyBeanMethods = false)
public class SpringContext implements ApplicationContextAware {
    /**
     * 当前运行的 Spring 上下文
     */
    private static ConfigurableApplicationContext context;

    /**
     * 获取当前运行的 Spring 上下文
     *
     * @return ConfigurableApplicationContext
     */
    public static ConfigurableApplicationContext get() {
        // Null until Spring has called setApplicationContext.
        return context;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // The cast requires a ConfigurableApplicationContext, and a later context replaces the
        // earlier one for every caller.
        context = (ConfigurableApplicationContext) applicationContext;
    }

    /**
     * 应用未定义时，基于应用的 MessageSource 提供 MessageSourceAccessor
     *
     * @param messageSource 应用的 MessageSource
     * @return MessageSourceAccessor
     */
    @Bean
    @ConditionalOnMissingBean
    public MessageSourceAccessor messageSourceAccessor(MessageSource messageSource) {
        // Created only when no other MessageSourceAccessor bean exists, wrapping whatever
        // MessageSource the context provides.
        return new MessageSourceAccessor(messageSource);
    }
}
