/*
 * Logs broker flow-control notices on a connection: being blocked is logged as an error with the
 * broker's reason, and the later unblock as a warning.
 */
package com.ericsson.cms.neptune.rabbitmq.service.listener;

import com.rabbitmq.client.BlockedListener;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionBlockedListener implements BlockedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionBlockedListener.class);

    @Override
    public void handleBlocked(String reason) throws IOException {
        LOGGER.error("RabbitMQ Connection is blocked. The reason is {}", reason);
    }

    @Override
    public void handleUnblocked() throws IOException {
        LOGGER.warn("RabbitMQ Connection is unblocked..");
    }

}
