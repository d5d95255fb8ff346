/*
 * Callback for asynchronous confirms: it gets the success or failure of a CorrelationData.Confirm,
 * plus a separate timeout hook.
 */
package com.ericsson.cms.neptune.rabbitmq.sender.support;

import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.util.concurrent.ListenableFutureCallback;

public interface AsynCallback extends ListenableFutureCallback<CorrelationData.Confirm> {
    void onTimeout();
}
