package com.ericsson.cms.neptune.rabbitmq.service;

import com.ericsson.cms.neptune.rabbitmq.util.MQPropertyLoader;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.MessageProperties;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * One connection per process to the broker that MQPropertyLoader names
 * (conf/rabbitmq/rabbitmq.properties): publish text messages, consume queues on the caller's
 * channel, ack deliveries, and reconnect on request.
 */
public class MessageQueueService {

    private static final Logger LOGGER = Logger.getLogger(MessageQueueService.class);

    private static MessageQueueService instance;

    private final MQPropertyLoader properties = new MQPropertyLoader();
    private Connection connection;
    private Channel publishChannel;

    /** The one instance; with connect, its connection is opened now if it is not open. */
    public static synchronized MessageQueueService getInstance(boolean connect) {
        if (instance == null) {
            instance = new MessageQueueService();
        }
        if (connect && !instance.isConnected()) {
            instance.recoveryConnection();
        }
        return instance;
    }

    private synchronized boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    /** Closes what is left of the connection and opens a new one; IllegalStateException if it cannot. */
    public synchronized void recoveryConnection() {
        if (connection != null) {
            try {
                connection.abort();
            } catch (RuntimeException e) {
                LOGGER.debug("closing the old connection failed", e);
            }
        }
        connection = null;
        publishChannel = null;
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setUsername(properties.getUserName());
            factory.setPassword(properties.getPassword());
            factory.setConnectionTimeout(properties.getConnectionTimeOut());
            factory.setAutomaticRecoveryEnabled(false);
            if (properties.isSSLEnabled()) {
                factory.useSslProtocol(properties.createSSLContext());
            }
            connection = factory.newConnection(properties.getNodeAddresses());
            LOGGER.info("connected to RabbitMQ " + connection.getAddress() + ":" + connection.getPort());
        } catch (Exception e) {
            throw new IllegalStateException("cannot connect to RabbitMQ", e);
        }
    }

    /** A channel of the connection; newChannel opens a channel for the caller alone. */
    public synchronized Channel getChannel(boolean newChannel) {
        if (!isConnected()) {
            throw new ServiceNotReadyException("no connection to RabbitMQ", null);
        }
        try {
            if (newChannel) {
                return connection.createChannel();
            }
            if (publishChannel == null || !publishChannel.isOpen()) {
                publishChannel = connection.createChannel();
            }
            return publishChannel;
        } catch (Exception e) {
            throw new ServiceNotReadyException("cannot open a RabbitMQ channel", e);
        }
    }

    /** Publishes a persistent UTF-8 text message. */
    public synchronized void publish(String exchange, String routingKey, String message) {
        try {
            getChannel(false).basicPublish(exchange, routingKey, MessageProperties.PERSISTENT_TEXT_PLAIN,
                    message.getBytes(StandardCharsets.UTF_8));
        } catch (ServiceNotReadyException e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceNotReadyException("cannot publish to exchange '" + exchange + "' key '" + routingKey + "'", e);
        }
    }

    /** Consumes the (durable) queue on the given channel, declaring it if it is not there yet. */
    public void consume(String queue, boolean autoAck, Consumer consumer, Channel channel) {
        try {
            channel.queueDeclare(queue, true, false, false, null);
            channel.basicConsume(queue, autoAck, consumer);
        } catch (Exception e) {
            throw new ServiceNotReadyException("cannot consume queue '" + queue + "'", e);
        }
    }

    /** Acks one delivery on the channel it came on. */
    public void ack(long deliveryTag, Channel channel) {
        try {
            channel.basicAck(deliveryTag, false);
        } catch (Exception e) {
            throw new ServiceNotReadyException("cannot ack delivery " + deliveryTag, e);
        }
    }
}
