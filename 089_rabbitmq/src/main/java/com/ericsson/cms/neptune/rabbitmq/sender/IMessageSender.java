/*
 * Declares one publishing contract in four styles: fire-and-forget, send and then wait for a
 * publisher confirm, that confirmed send retried after timeouts, and send with an asynchronous
 * confirm callback. Each style is overloaded so that the exchange and the MessagePropertiesSetter
 * may be left out. setWaitForConfirmMilli sets how long the confirm-based sends wait.
 */
package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.sender.support.AsynCallback;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;

public interface IMessageSender {
    void sendWithNoConfirm(String routingKey, Object message);

    void sendWithNoConfirm(String exchange, String routingKey, Object message);

    void sendWithNoConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter);

    void sendWithNoConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter);

    /**
     * In MessageSender the Boolean is what the confirm wait returns: true when acked and false
     * when nacked. A timeout is thrown rather than returned.
     */
    Boolean sendWithSyncConfirm(String routingKey, Object message);

    Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message);

    Boolean sendWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter);

    Boolean sendWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter);

    /**
     * In MessageSender, interval is a pause in milliseconds before each retry. maxRetryCount
     * counts only the retries after the first attempt, and only a confirm timeout triggers them.
     */
    Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, int maxRetryCount, int interval);

    Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message, int maxRetryCount, int interval);

    Boolean sendAndRetryWithSyncConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, int maxRetryCount, int interval);

    Boolean sendAndRetryWithSyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, int maxRetryCount, int interval);

    void sendWithAsyncConfirm(String routingKey, Object message, AsynCallback asynCallback);

    void sendWithAsyncConfirm(String exchange, String routingKey, Object message, AsynCallback asynCallback);

    void sendWithAsyncConfirm(String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, AsynCallback asynCallback);

    void sendWithAsyncConfirm(String exchange, String routingKey, Object message, MessagePropertiesSetter messagePropertiesSetter, AsynCallback asynCallback);

    void setWaitForConfirmMilli(int waitForConfirmMilli);
}
