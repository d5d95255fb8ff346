/*
 * Owns a private Spring annotation context holding RabbitConfiguration plus any caller-supplied
 * configuration classes, optionally under a parent context. start builds and refreshes it once and
 * stop closes it; both are synchronized, and repeat calls to either are ignored. The template and
 * admin getters throw until start has succeeded. Consumers are started and stopped by listener id
 * through the context's RabbitListenerEndpointRegistry.
 */
package com.ericsson.cms.neptune.rabbitmq.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.MessageListenerContainer;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistry;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.util.Assert;

public class RabbitMQService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RabbitMQService.class);

    private ApplicationContext parentContext;
    private ConfigurableApplicationContext context;
    private Class<?>[] configurationClasses;

    public RabbitMQService(Class<?>... configurationClasses) {
        // An explicit null array is rejected; calling with no classes gives an empty array,
        // leaving only RabbitConfiguration.
        Assert.notNull(configurationClasses, "configurationClasses can't be null");
        List<Class<?>> result = new ArrayList<>();
        // RabbitConfiguration is always registered first, ahead of the caller's classes.
        result.add(RabbitConfiguration.class);
        if (configurationClasses.length > 0) {
            Collections.addAll(result, configurationClasses);
        }
        this.configurationClasses = result.toArray(new Class[result.size()]);
    }

    public RabbitMQService(ApplicationContext parentContext, Class<?>... configurationClasses) {
        this(configurationClasses);
        // Stored only here and read in start, so it takes effect on the next context built.
        this.parentContext = parentContext;
    }

    public synchronized void start() {
        // A second start while running is a no-op rather than a second context.
        if (context != null) {
            return;
        }
        LOGGER.info("Startup Spring context.");
        long start = System.currentTimeMillis();
        // Connections and listeners are built on refresh; the parent is attached before refresh so
        // its beans are visible.
        AnnotationConfigApplicationContext annotationContext = new AnnotationConfigApplicationContext();
        if (parentContext != null) {
            annotationContext.setParent(parentContext);
        }
        annotationContext.register(configurationClasses);
        annotationContext.refresh();
        // Assigned only after refresh returns, so if refresh throws the service stays unstarted
        // and start can be called again.
        context = annotationContext;
        long end = System.currentTimeMillis();
        LOGGER.info("Startup Spring context success. Spend time: {}ms", (end - start));
    }

    public synchronized void stop() {
        if (context == null) {
            return;
        }

        context.close();
        // Clearing the reference lets a later start build a new context from scratch.
        context = null;
    }


    public <T extends RabbitTemplate> T getRabbitTemplate() {
        checkInit();
        // The cast to T is unchecked, so asking for the wrong subclass fails with a
        // ClassCastException at the caller's assignment.
        return (T) context.getBean(RabbitTemplate.class);
    }

    public RabbitAdmin getRabbitAdmin() {
        checkInit();
        return context.getBean(RabbitAdmin.class);
    }

    /**
     * consumerId is the listener id registered in the endpoint registry; starting an already
     * running container is left to the container.
     */
    public void startConsumer(String consumerId) {
        MessageListenerContainer listenerContainer = getConsumer(consumerId);
        listenerContainer.start();
    }

    public void stopConsumer(String consumerId) {
        MessageListenerContainer listenerContainer = getConsumer(consumerId);
        listenerContainer.stop();
    }

    private MessageListenerContainer getConsumer(String consumerId) {
        RabbitListenerEndpointRegistry registry = context.getBean(RabbitListenerEndpointRegistry.class);
        MessageListenerContainer listenerContainer = registry.getListenerContainer(consumerId);
        // An unknown id is reported as an argument error instead of returning null to
        // startConsumer or stopConsumer.
        if (listenerContainer == null) {
            throw new IllegalArgumentException("No consumer with consumerId " + consumerId);
        }
        return listenerContainer;
    }

    private void checkInit() {
        if (context == null) {
            throw new IllegalStateException("Spring container is not startup");
        }
    }
}
