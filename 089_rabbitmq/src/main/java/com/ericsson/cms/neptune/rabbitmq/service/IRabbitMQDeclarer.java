/*
 * Declares a single operation that performs declarations on a caller-supplied RabbitMQ channel.
 */
package com.ericsson.cms.neptune.rabbitmq.service;

import com.rabbitmq.client.Channel;

import java.io.IOException;

public interface IRabbitMQDeclarer {
    /**
     * Channel errors surface to the caller as IOException.
     */
    void declare(Channel ch) throws IOException;
}
