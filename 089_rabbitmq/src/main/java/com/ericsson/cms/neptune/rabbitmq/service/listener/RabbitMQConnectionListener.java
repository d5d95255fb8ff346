/*
 * Connection listener registered on the caching connection factory. On each new connection it
 * attaches a shared blocked-connection logger, and on each shutdown signal it works out whether a
 * connection or a channel shut down and logs it. Close events are ignored.
 */
package com.ericsson.cms.neptune.rabbitmq.service.listener;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ShutdownSignalException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.connection.Connection;
import org.springframework.amqp.rabbit.connection.ConnectionListener;

/**
 * 监听RabbitMQ 连接状态
 **/
public class RabbitMQConnectionListener implements ConnectionListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(RabbitMQConnectionListener.class);

    /**
     * One instance serves every connection; it holds no state besides a static logger, so sharing
     * it needs no locking.
     */
    private static final ConnectionBlockedListener BLOCKED_LISTENER = new ConnectionBlockedListener();

    @Override
    public void onCreate(Connection connection) {
        connection.addBlockedListener(BLOCKED_LISTENER);
    }

    @Override
    public void onClose(Connection connection) {

    }

    @Override
    public void onShutDown(ShutdownSignalException cause) {
        // The reference is the Connection or Channel that shut down; for a channel the owning
        // connection is looked up so both can be named. If it is neither, both locals stay null.
        Object connectionOrChannel = cause.getReference();
        com.rabbitmq.client.Connection connection = null;
        Channel channel = null;
        if (connectionOrChannel instanceof com.rabbitmq.client.Connection) {
            connection = (com.rabbitmq.client.Connection) connectionOrChannel;
        } else if (connectionOrChannel instanceof Channel) {
            channel = (Channel) connectionOrChannel;
            connection = channel.getConnection();
        }
        if (LOGGER.isDebugEnabled()) {
            // A non-null channel means a channel-level error; otherwise the signal is split by
            // whether the application itself closed the connection.
            if (channel != null) {
                LOGGER.debug("RabbitMQ Connection[" + connection + "] is shutdown because of error on Channel [" + channel + "].");
            } else if (cause.isInitiatedByApplication()) {
                LOGGER.debug("RabbitMQ Connection[" + connectionOrChannel + "] is shutdown because of Connection error and the error is initialized by application.");
            } else {
                LOGGER.debug("RabbitMQ Connection[" + connectionOrChannel + "] is shutdown because of Connection error and the error is NOT initialized by application..");
            }
        }

        // Logged at info for every shutdown, whatever the debug setting, with the broker's reason
        // and the underlying cause.
        LOGGER.info("RabbitMQ Connection[" + connectionOrChannel + "] is shutdown, reason:[" + cause.getReason() + "]; cause: " + cause.getCause());

    }
}
