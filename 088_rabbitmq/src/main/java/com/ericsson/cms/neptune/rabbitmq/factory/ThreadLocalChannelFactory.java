package com.ericsson.cms.neptune.rabbitmq.factory;

import com.ericsson.cms.neptune.rabbitmq.service.ChannelConfiguationPolicy;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Thread safe Channel
 * <br>
 * <br>
 */
public class ThreadLocalChannelFactory implements IChannelFactory {

    private final static Logger LOGGER = Logger.getLogger(ThreadLocalChannelFactory.class);

    private final ThreadLocal<Channel> channels;

    public ThreadLocalChannelFactory(final Connection connection) {
        this(connection, null);
    }

    public ThreadLocalChannelFactory(final Connection connection, final ChannelConfiguationPolicy policy) {
        // Each thread gets its own channel, created on its first get() from this connection and
        // passed through the policy when one is given.
        channels = new ThreadLocal<Channel>() {
            @Override
            protected Channel initialValue() {
                Channel c;
                try {
                    c = connection.createChannel();
                    if (policy != null) {
                        policy.configure(c);
                    }
                    return c;
                } catch (IOException e) {
                    LOGGER.error("Fail to create channel", e);
                }
                // The null is stored for this thread until remove() clears it; getChannel() clears
                // it and retries.
                return null;
            }
        };
    }

    @Override
    public Channel getChannel() throws IOException {
        Channel channel = channels.get();
        // A missing or closed channel is dropped, and the second get() runs initialValue again to
        // open a fresh one.
        if (channel == null || !channel.isOpen()) {
            channels.remove();
            channel = channels.get();
        }
        
        return channel;
    }

    @Override
    public void removeChannel(Channel channel) {
        // Only the calling thread's own channel is cleared; a channel held by another thread is
        // left in place.
        if (channel == channels.get()) {
            channels.remove();
        }

    }

}
