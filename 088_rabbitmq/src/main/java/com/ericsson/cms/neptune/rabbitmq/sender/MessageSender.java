/*
 * Publishes text messages to a RabbitMQ exchange and reports whether the broker confirmed them.
 * Each send takes a channel from the IRabbitMQService, switches it to publisher-confirm mode,
 * publishes, waits up to waitForConfirmMilli for the confirm, and releases the channel whatever
 * the outcome. start, stop and recoverConnection pass straight through to the service.
 */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.service.IRabbitMQService;
import com.ericsson.cms.neptune.rabbitmq.util.IMQConfiguration;
import com.ericsson.cms.neptune.rabbitmq.util.MQPropertyLoader;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.AlreadyClosedException;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.MessageProperties;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * Implementation of Message sender
 * <br>
 * <br>
 */
public class MessageSender implements IMessageSender {

    private static final int DEFAULT_WAIT_FOR_CONFIRM_MS = 5000;

    private final static Logger LOGGER = Logger.getLogger(MessageSender.class);

    private IRabbitMQService mqService;

    private MQPropertyLoader propertyLoader;

    /**
     * The constructor reads this from the property loader, falling back to 5000 ms;
     * setWaitForConfirmMilli can change it later.
     */
    private int waitForConfirmMilli = DEFAULT_WAIT_FOR_CONFIRM_MS;

    public MessageSender(IRabbitMQService mqService, MQPropertyLoader propertyLoader) {
        this.mqService = mqService;
        this.propertyLoader = propertyLoader;
        loadWaitForConfirmSetting();
    }

    @Override
    public void start() {
        if (mqService == null) {
            throw new IllegalStateException(
                "RabbitMQService is not initialized yet, failed to start MessageSender.");
        }
        mqService.start();
    }

    protected void loadWaitForConfirmSetting() {
        this.waitForConfirmMilli = propertyLoader.getWaitForConfirm(DEFAULT_WAIT_FOR_CONFIRM_MS);
    }

    @Override
    public void stop() {
        if (mqService != null) {
            mqService.stop();
        }
    }

    @Override
    public void recoverConnection() {
        mqService.recoverConnection();
    }

    /**
     * Returns null instead of throwing when confirm mode cannot be enabled, after releasing the
     * channel it got. Only IOException is caught here, so unchecked exceptions from getChannel
     * reach send.
     */
    private Channel openChannel() {
        Channel channel = null;
        try {
            channel = mqService.getChannel();
            channel.confirmSelect();
            return channel;
        } catch (IOException e) {
            LOGGER.error("Errors in configration channel. ", e);
            if (channel != null) {
                closeChannel(channel);
            }
        }
        return null;
    }

    private void closeChannel(Channel channel) {
        try {
            mqService.releaseChannel(channel);
        } catch (IOException e) {
            LOGGER.error("Errors in configration channel. ", e);
        }
    }

    @Override
    public Boolean send(String exchange, String message) {
        return send(exchange, MessageProperties.PERSISTENT_TEXT_PLAIN,message);
    }

    @Override
    public Boolean send(String exchange, int priority, String message) {
        // Copies the persistent plain-text properties and replaces only the priority, e.g.
        // priority 5 gives a persistent text/plain message with priority 5.
        AMQP.BasicProperties properties = MessageProperties.PERSISTENT_TEXT_PLAIN
            .builder().priority(priority).build();
        return send(exchange, properties, message);
    }

    /**
     * Returns true only when the broker confirms within the wait. A nack, a timeout or an I/O
     * error gives false, and a shut-down channel or connection ends in AlreadyClosedException.
     */
    protected Boolean send(String exchange, AMQP.BasicProperties properties, String message) {
        Channel channel = null;
        Boolean isAcked = false;
        try {
            channel = openChannel();
            if (channel == null) {
                return false;
            }
            LOGGER.debug("Message deliverying ... to exchange:" + exchange);
            // The routing key is always empty, so delivery depends on the exchange type and its
            // bindings. With mandatory set, the broker returns an unroutable message instead of
            // dropping it.
            boolean mandatoryDelivered = true;
            // mandatory need to be true
            channel.basicPublish(exchange, "", mandatoryDelivered, properties, message.getBytes());
            // waitForConfirms throws TimeoutException when the wait runs out, and the handler
            // below turns that into false.
            isAcked = channel.waitForConfirms(waitForConfirmMilli);
            LOGGER.debug("Message delivered. ack:" + isAcked);
        } catch (AlreadyClosedException e) {
            throw e;
        } catch (ShutdownSignalException e) {
            // Rewrapping a shutdown signal means every closed-channel case leaves this method as
            // AlreadyClosedException.
            throw new AlreadyClosedException(e);
        } catch (InterruptedException | TimeoutException | IOException e) {
            LOGGER.error("Errors while publishing message message to RabbitMQ.", e);
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that was cleared when InterruptedException was
                // thrown.
                Thread.currentThread().interrupt();
            }
            isAcked = false;
        } finally {
            // Runs on both success and failure; channel is still null here when openChannel
            // failed.
            closeChannel(channel);
        }
        return isAcked;
    }

    public void setMqService(IRabbitMQService mqService) {
        this.mqService = mqService;
    }

    public int getWaitForConfirmMilli() {
        return waitForConfirmMilli;
    }

    public void setWaitForConfirmMilli(int waitForConfirmMilli) {
        this.waitForConfirmMilli = waitForConfirmMilli;
    }

    @Override
    public IMQConfiguration getMQConfiguration() {
        return this.propertyLoader;
    }

}
