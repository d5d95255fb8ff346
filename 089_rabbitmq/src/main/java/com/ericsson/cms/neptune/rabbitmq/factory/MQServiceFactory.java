package com.ericsson.cms.neptune.rabbitmq.factory;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.cms.neptune.rabbitmq.util.MQPropertyLoader;

/**
 * RabbitMQ Service factory.
 */
public class MQServiceFactory {

    // Only initialize it once
    private static MQPropertyLoader propertyLoader;

    /**
     * Create a <strong>RabbitMQService</strong> instance.
     */
    public static RabbitMQService createRabbitMQService() {
        return new RabbitMQService(createMQPropertyLoader());
    }

    /**
     * Create the <strong>MQPropertyLoader</strong> instance.
     */
    public static MQPropertyLoader createMQPropertyLoader() {
        // The loader is built on first call and then shared by every service this factory creates.
        if (propertyLoader == null) {
            propertyLoader = new MQPropertyLoader();
        }
        return propertyLoader;
    }

}
