package com.ericsson.cms.neptune.rabbitmq.service;

import com.rabbitmq.client.Channel;

import java.io.IOException;

/**
 * Configures each new channel (e.g. its QoS or confirm mode) when a channel factory creates it.
 */
public interface ChannelConfiguationPolicy {

    void configure(Channel channel) throws IOException;
}
