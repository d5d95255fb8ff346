/*
 * Sets up the workflow exchange, its fanout alternate exchange and two priority queues, then moves
 * component routing keys between the main queue and the bypass queue. declare opens its own
 * channel, declares both exchanges and rebuilds the main exchange when the broker rejects it for a
 * mismatched type or alternate-exchange argument. It then declares the queues.
 * updateExchangeBinding reuses the caller's channel, redeclares the queues, then binds each listed
 * name to one queue and unbinds it from the other, so a name in both lists ends on the bypass
 * queue. Other broker failures surface as IllegalStateException.
 */
package com.ericsson.cms.neptune.rabbitmq.service;

import com.ericsson.cms.neptune.rabbitmq.workflow.IRabbitMQDeclarer;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class WorkflowQueueDeclarer implements IRabbitMQDeclarer {

    private static final Logger LOGGER = Logger.getLogger(WorkflowQueueDeclarer.class);

    private String generalRoutingKey = "";

    public void declare(Connection connection) throws IOException {
        Channel channel = connection.createChannel();
        try {

            Map<String, Object> args = new HashMap<String, Object>();

            // Messages on the main exchange that match no binding are routed by the broker to this
            // alternate exchange.
            args.put("alternate-exchange", ALTERNATIVE_EXCHANGE_NAME);
            try {
                channel.exchangeDeclare(ALTERNATIVE_EXCHANGE_NAME, BuiltinExchangeType.FANOUT);
                // If an exchange of this name exists with different arguments, the broker closes
                // the channel, which the catch tests for.
                channel.exchangeDeclare(EXCHANGE_NAME,EXCHANGE_TYPE, false, false, args);
            } catch (Exception e) {
                if (isCausedByExistedWrongTypeExchange(e)) {
                    LOGGER.info("found a wrong legacy exchange type, Re create the exchange:" + EXCHANGE_TYPE);
                    // The failed declare closed the first channel, so a fresh one is opened; only
                    // this new channel is closed in finally.
                    channel = connection.createChannel();
                    // With ifUnused false the existing exchange is deleted even while in use,
                    // before it is redeclared.
                    channel.exchangeDeleteNoWait(EXCHANGE_NAME, false);
                    channel.exchangeDeclare(EXCHANGE_NAME,EXCHANGE_TYPE, false, false, args);
                } else {
                    throw new IllegalStateException(e);
                }
            }
            declareQueue(channel);
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (TimeoutException e) {
                    LOGGER.warn("Fail to close channel", e);
                }
            }
        }
    }

    private void declareQueue(Channel channel) {
        try {
            Map<String, Object> m = new HashMap<String, Object>();
            // An existing queue must be redeclared with identical arguments, so changing this
            // ceiling makes declaration fail for queues already on the broker.
            m.put("x-max-priority", 79);
            m = Collections.unmodifiableMap(m);
            channel.queueDeclare(BYPASS_QUEUE_NAME, true, false, false, m);
            channel.queueDeclare(QUEUE_NAME, true, false, false, m);
            channel.queueBind(QUEUE_NAME, ALTERNATIVE_EXCHANGE_NAME, generalRoutingKey);
            // After these steps the main queue receives the general key only through the alternate
            // exchange, that is, messages matching no component binding.
            channel.queueUnbind(QUEUE_NAME, EXCHANGE_NAME, generalRoutingKey);
            channel.queueUnbind(BYPASS_QUEUE_NAME, EXCHANGE_NAME, generalRoutingKey);
        } catch (Exception e) {
            // Failures are logged and rethrown unchecked, so callers do not carry on with
            // queues or bindings missing.
            LOGGER.error("Failed to create binding for queue and exchange.", e);
            throw new IllegalStateException(e);
        }
    }



    public void updateExchangeBinding(final Channel channel, final List<String> allComponents,
            final List<String> byPassComponents) {
        try {
            // Queues are redeclared first so the binds below never target a missing queue.
            declareQueue(channel);
            if (isNotEmpty(allComponents)) {
                for (String name : allComponents) {
                    channel.queueBind(QUEUE_NAME, EXCHANGE_NAME, name);
                    channel.queueUnbind(BYPASS_QUEUE_NAME, EXCHANGE_NAME, name);
                }
            }

            if (isNotEmpty(byPassComponents)) {
                for (String name : byPassComponents) {
                    channel.queueBind(BYPASS_QUEUE_NAME, EXCHANGE_NAME, name);
                    channel.queueUnbind(QUEUE_NAME, EXCHANGE_NAME, name);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to create binding for component type", e);
            throw new IllegalStateException(e);
        }

    }

    private boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    private boolean isCausedByExistedWrongTypeExchange(Exception e) {
        // Only a ShutdownSignalException cause is inspected, matched on the broker's reason text
        // for the two argument mismatches.
        if (e.getCause() != null && e.getCause() instanceof ShutdownSignalException) {
            String reason = ShutdownSignalException.class.cast(e.getCause()).toString();
            return (reason.contains("inequivalent arg 'type' for exchange") ||
                    reason.contains("inequivalent arg 'alternate-exchange' for exchange"));
        }
        return false;
    }
}
