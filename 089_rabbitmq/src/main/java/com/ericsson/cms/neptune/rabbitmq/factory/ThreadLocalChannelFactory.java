/*
 * Hands out RabbitMQ channels from one connection, by default one per calling thread, held in a
 * ThreadLocal whose initial value opens a channel and applies the optional configuration policy.
 * getChannel() replaces the thread's channel when it is missing or closed. The boolean variant can
 * instead open an unshared channel on every call. removeChannel drops the thread's cached channel
 * so that the next request builds a new one.
 */
package com.ericsson.cms.neptune.rabbitmq.factory;

import com.ericsson.cms.neptune.rabbitmq.service.ChannelConfiguationPolicy;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ThreadLocalChannelFactory implements IChannelFactory {

    private static final Logger LOGGER = Logger.getLogger(ThreadLocalChannelFactory.class);

    private Connection connection;

    private final ThreadLocal<Channel> channels;

    public ThreadLocalChannelFactory(Connection connection) {
        this(connection, null);
    }

    public ThreadLocalChannelFactory(final Connection connection,
            final ChannelConfiguationPolicy policy) {
        this.connection = connection;
        channels = new ThreadLocal<Channel>() {
            @Override
            protected Channel initialValue() {
                // The policy is captured from the constructor, and a null policy leaves channels
                // unconfigured.
                return createChannel(connection, policy);
            }
        };
    }

    /**
     * Create a non-thread-shared channel.
     */
    private Channel createChannel(Connection connection, ChannelConfiguationPolicy policy) {
        try {
            Channel channel = connection.createChannel();
            if (policy != null) {
                policy.configure(channel);
            }
            return channel;
        } catch (IOException ioEx) {
            LOGGER.error("Fail to create channel", ioEx);
            // A null result is cached for the thread, and getChannel then retries creation once on
            // its next call.
            return null;
        }
    }

    @Override
    public Channel getChannel() throws IOException {
        Channel channel = channels.get();
        // A missing or closed channel is dropped so the next get() builds a fresh one for this thread.
        if (channel == null || !channel.isOpen()) {
            channels.remove();
            channel = channels.get();
        }
        return channel;
    }

    @Override
    public Channel getChannel(boolean threadSharedMode) throws IOException {
        if (threadSharedMode) {
            return getChannel();
        }
        // Unshared channels are not cached, so nothing here tracks or closes them; a null
        // connection yields null instead of an exception.
        return connection != null ? connection.createChannel() : null;
    }

    @Override
    public void removeChannel(Channel channel) {
        // Comparison is by identity, so a channel from another thread or an unshared one leaves
        // this thread's cache untouched.
        if (channel == channels.get()) {
            channels.remove();
        }
    }

}
