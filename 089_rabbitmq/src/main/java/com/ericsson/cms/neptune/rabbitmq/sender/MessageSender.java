/*
 * Publishes messages through a Spring AMQP RabbitTemplate in three ways: a plain send, a send on a
 * single channel followed by a blocking wait for the broker's publisher confirm, and that
 * confirmed send retried after confirm timeouts. Each short overload fills a missing exchange or
 * properties setter with null and passes the call to the widest signature of its style. A
 * MessagePropertiesSetter is applied to a new MessageProperties, and the result becomes a
 * MessagePostProcessor that copies its values onto the outgoing message. The confirm timeout lives
 * in one mutable field that is read at each send, and retried sends carry an extra redelivery
 * header.
 */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.sender.support.AsynCallback;
import com.ericsson.cms.neptune.rabbitmq.sender.support.ConfirmTimeoutException;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessageProperties;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.MessageDeliveryMode;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class MessageSender implements IMessageSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageSender.class);
    /**
     * Confirm wait of 30 seconds, used unless a constructor or setWaitForConfirmMilli supplies
     * another.
     */
    private static final int DEFAULT_WAIT_FOR_CONFIRM_MS = 30000;
    /**
     * Header key that retrySendingWithSyncConfirm sets to true on every retry; a first attempt
     * carries it only if the caller's setter adds it.
     */
    public static final String REDELIVERY_TAG = "redelivery";
    private RabbitTemplate rabbitTemplate;
    /**
     * Read inside each confirm callback at send time, so a change made through
     * setWaitForConfirmMilli applies to every later send and retry.
     */
    private int waitForConfirmMilli = DEFAULT_WAIT_FOR_CONFIRM_MS;

    public MessageSender() {
    }

    public MessageSender(RabbitTemplate rabbitTemplate) {
        this.rabbitTemplate = rabbitTemplate;
    }

    public MessageSender(RabbitTemplate rabbitTemplate, int waitForConfirmMilli) {
        this.rabbitTemplate = rabbitTemplate;
        this.waitForConfirmMilli = waitForConfirmMilli;
    }

    @Override
    public void sendWithNoConfirm(String routingKey, Object message) {
        sendWithNoConfirm(null, routingKey, message, null);
    }

    @Override
    public void sendWithNoConfirm(String exchange, String routingKey, Object message) {
        sendWithNoConfirm(exchange, routingKey, message, null);
    }

    @Override
    public void sendWithNoConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter) {
        sendWithNoConfirm(null, routingKey, message, messagePropertiesSetter);
    }

    @Override
    public void sendWithNoConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter) {
        long startTime = System.currentTimeMillis();
        LOGGER.debug("Message deliverying with no confirm ... to exchange: {}", exchange);
        // With no setter, no post-processor is built and the message keeps whatever properties the
        // converter gave it.
        MessagePostProcessor messagePostProcessor = messagePropertiesSetter == null ? null : convert(messagePropertiesSetter);
        // Nothing waits for a broker confirm here, so the method returns once the template has
        // published.
        rabbitTemplate.convertAndSend(exchange, routingKey, message, messagePostProcessor);
        LOGGER.debug("The cost times of deliver with no confirm is {}", System.currentTimeMillis() - startTime);
    }

    @Override
    public Boolean sendWithSyncConfirm(String routingKey, Object message) {
        return sendWithSyncConfirm(null, routingKey, message, null);
    }

    @Override
    public Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message) {
        return sendWithSyncConfirm(exchange, routingKey, message, null);
    }

    @Override
    public Boolean sendWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter) {
        return sendWithSyncConfirm(null, routingKey, message, messagePropertiesSetter);
    }

    @Override
    public Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter) {
        try {
            long startTime = System.currentTimeMillis();
            LOGGER.debug("Message deliverying with sync confirm ... to exchange: {}", exchange);
            LOGGER.debug("Send message waiting for confirmMilli: {}", waitForConfirmMilli);
            // invoke keeps one channel for the whole callback, so waitForConfirms waits on the
            // message just published on that same channel. The result is true when every confirm
            // was an ack and false if any was a nack.
            Boolean result = rabbitTemplate.<Boolean>invoke(operations -> {
                // The setter is applied inside the callback, once per call.
                MessagePostProcessor messagePostProcessor = messagePropertiesSetter == null ? null : convert(messagePropertiesSetter);
                operations.convertAndSend(exchange, routingKey, message, messagePostProcessor);
                return operations.waitForConfirms(waitForConfirmMilli);
            });
            LOGGER.debug("The cost times of deliver with sync confirm is {} and result is {}", System.currentTimeMillis() - startTime, result);
            return result;
        } catch (AmqpException e) {
            // Only an AmqpException caused by a TimeoutException becomes a
            // ConfirmTimeoutException, which is the one type sendAndRetryWithSyncConfirm retries
            // on. Any other AMQP failure propagates unchanged.
            if (e.getCause() instanceof TimeoutException)
                throw new ConfirmTimeoutException(e);
            else
                throw e;
        }
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, int maxRetryCount, int interval) {
        return sendAndRetryWithSyncConfirm(null, routingKey, message, null, maxRetryCount, interval);
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message, int maxRetryCount, int interval) {
        return sendAndRetryWithSyncConfirm(exchange, routingKey, message, null, maxRetryCount, interval);
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, int maxRetryCount, int interval) {
        return sendAndRetryWithSyncConfirm(null, routingKey, message, messagePropertiesSetter, maxRetryCount, interval);
    }

    @Override
    public Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, int maxRetryCount, int interval) {
        try {
            // A false (nack) result is returned as it is without a retry. Any exception other than
            // ConfirmTimeoutException also propagates without a retry.
            return sendWithSyncConfirm(exchange, routingKey, message, messagePropertiesSetter);
        } catch (ConfirmTimeoutException e) {
            // retryCount-- > 0 tests the value before it is decremented. So a maxRetryCount of 3
            // gives exactly three retries, four attempts in all, and a count of 0 or less gives
            // none and rethrows the first timeout at once.
            int retryCount = maxRetryCount;
            while (retryCount-- > 0) {
                try {
                    // The sleep comes before every retry, including the first. An interval of 0 or
                    // less retries immediately.
                    if (interval > 0) {
                        try {
                            // Interruption ends the retries and rethrows the original timeout. The
                            // interrupt flag is restored.
                            Thread.currentThread().sleep(interval);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    // The first retry that completes returns its result, true or false; a false
                    // result is not retried again.
                    return retrySendingWithSyncConfirm(exchange, routingKey, message, messagePropertiesSetter);
                } catch (Exception retryException) {
                    LOGGER.error("Retry error.", retryException);
                }
            }
            // Once the retries are used up or the sleep is interrupted, the caller gets the first
            // attempt's ConfirmTimeoutException, not the error from the last retry.
            throw e;
        }
    }

    @Override
    public void sendWithAsyncConfirm(String routingKey, Object message, AsynCallback asynCallback) {
        sendWithAsyncConfirm(null, routingKey, message, null, asynCallback);
    }

    @Override
    public void sendWithAsyncConfirm(String exchange, String routingKey, Object message, AsynCallback asynCallback) {
        sendWithAsyncConfirm(exchange, routingKey, message, null, asynCallback);
    }

    @Override
    public void sendWithAsyncConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, AsynCallback asynCallback) {
        sendWithAsyncConfirm(null, routingKey, message, messagePropertiesSetter, asynCallback);
    }

    @Override
    public void sendWithAsyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, AsynCallback asynCallback) {
        // Every asynchronous overload ends here and throws UnsupportedOperationException, and the
        // AsynCallback is never called.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWaitForConfirmMilli(int waitForConfirmMilli) {
        // Applies to every send that reads the field after this call, including later retries of a
        // call that is already running.
        this.waitForConfirmMilli = waitForConfirmMilli;
    }

    private Boolean retrySendingWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter) {
        return rabbitTemplate.<Boolean>invoke(operations -> {
            // Unlike the first attempt, a retry always builds properties, even with no setter, so
            // the redelivery header is always attached.
            MessageProperties retryMessage = messagePropertiesSetter == null ?
                    getRetryMessageProperties() : getRetryMessageProperties(messagePropertiesSetter);
            operations.convertAndSend(exchange, routingKey, message, convert(retryMessage));
            return operations.waitForConfirms(waitForConfirmMilli);
        });
    }

    // Applies the caller's properties and marks the message as a redelivery
    private MessageProperties getRetryMessageProperties(MessagePropertiesSetter messagePropertiesSetter){
        MessageProperties setting = messagePropertiesSetter.apply(new MessageProperties());
        Map<String, Object> headers = setting.getHeaders();
        // Creates the header map when the setter's result has none, so that the redelivery flag
        // has somewhere to go.
        if (headers == null) {
            headers = new HashMap<>();
            setting.setHeaders(headers);
        }
        // Overwrites any redelivery value the setter stored.
        headers.put(REDELIVERY_TAG, true);
        return setting;
    }

    /**
     * Properties holding only the redelivery header, used for retries when the caller gave no
     * setter.
     */
    private MessageProperties getRetryMessageProperties(){
        MessageProperties setting = new MessageProperties();
        Map<String, Object> headers = new HashMap<>();
        headers.put(REDELIVERY_TAG, true);
        setting.setHeaders(headers);
        return setting;
    }

    private MessagePostProcessor convert(MessagePropertiesSetter messagePropertiesSetter) {
        // The setter starts from a new MessageProperties on each send, so no builder state carries
        // over from one send to the next.
        MessageProperties setting = messagePropertiesSetter.apply(new MessageProperties());
        return convert(setting);
    }

    private MessagePostProcessor convert(MessageProperties setting) {
        // Every listed property except content type and encoding is copied, even when null, so
        // unset fields overwrite converter defaults with null. Headers are merged into the
        // existing ones instead.
        return msg -> {
            msg.getMessageProperties().setPriority(setting.getPriority());
            if (setting.getContentType() != null)
                msg.getMessageProperties().setContentType(setting.getContentType());
            if (setting.getContentEncoding() != null)
                msg.getMessageProperties().setContentEncoding(setting.getContentEncoding());
            msg.getMessageProperties().setTimestamp(setting.getTimestamp());
            msg.getMessageProperties().setType(setting.getType());
            msg.getMessageProperties().setAppId(setting.getAppId());
            msg.getMessageProperties().setClusterId(setting.getClusterId());
            msg.getMessageProperties().setCorrelationId(setting.getCorrelationId());
            Integer deliveryMode = setting.getDeliveryMode();
            // deliveryMode is the AMQP integer (1 for non-persistent, 2 for persistent) and is
            // mapped with MessageDeliveryMode.fromInt. When it is null, the converter's mode stays
            // in place.
            if (deliveryMode != null)
                msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.fromInt(deliveryMode));
            msg.getMessageProperties().setReplyTo(setting.getReplyTo());
            msg.getMessageProperties().setMessageId(setting.getMessageId());
            msg.getMessageProperties().setUserId(setting.getUserId());
            msg.getMessageProperties().setExpiration(setting.getExpiration());
            // setHeader per entry replaces a header with the same key and keeps the rest. For
            // example, a retry adds redelivery=true next to the headers already on the message.
            setting.getHeaders().forEach(msg.getMessageProperties()::setHeader);
            return msg;
        };
    }
}
