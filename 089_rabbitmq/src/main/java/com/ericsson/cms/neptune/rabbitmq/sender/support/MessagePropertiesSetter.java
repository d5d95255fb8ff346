/*
 * Caller function that fills a new MessageProperties, which MessageSender then copies onto each
 * outgoing message.
 */
package com.ericsson.cms.neptune.rabbitmq.sender.support;

@FunctionalInterface
public interface MessagePropertiesSetter {
    MessageProperties apply(MessageProperties messageProperties);
}
