/*
 * Passes bean lookup, bean creation, autowiring and message resolution through to the wrapped
 * Spring ApplicationContext.
 */
package com.ericsson.cms.epgmgmt.util;

import java.util.Locale;

import org.springframework.context.ApplicationContext;

public class ApplicationContextWrapper {
    private ApplicationContext applicationContext;

    public ApplicationContextWrapper(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public <T> T getBean(Class<T> type) {
        return applicationContext.getBean(type);
    }

    public <T> T getBean(String id, Class<T> type) {
        return applicationContext.getBean(id, type);
    }

    /**
     * Creates a new, fully autowired instance of the type, whereas autowireBean only injects into
     * an object that was built outside the container.
     */
    public <T> T createBean(Class<T> type) {
        return applicationContext.getAutowireCapableBeanFactory().createBean(type);
    }

    public void autowireBean(Object bean) {
        applicationContext.getAutowireCapableBeanFactory().autowireBean(bean);
    }

    /**
     * Resolves the message with the JVM default locale.
     */
    public String getMessage(String key, Object... args) {
        return applicationContext.getMessage(key, args, Locale.getDefault());
    }

    public String getMessage(String key, Locale locale, Object... args) {
        return applicationContext.getMessage(key, args, locale);
    }
}
