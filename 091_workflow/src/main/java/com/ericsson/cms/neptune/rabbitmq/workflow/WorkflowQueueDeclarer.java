package com.ericsson.cms.neptune.rabbitmq.workflow;

import com.ericsson.cms.neptune.rabbitmq.service.IRabbitMQDeclarer;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WorkflowQueueDeclarer implements IRabbitMQDeclarer {

    /**
     * A queue's priority range is fixed when it is first declared; changing this value makes
     * redeclaring an existing durable queue fail with a precondition error.
     */
    private static final int RABBITMQ_MAX_PRIORITY = 79;
    /**
     * Fanout exchanges ignore routing keys, hence the empty key in the binding.
     */
    private static final String FANOUT_EXCHANGE = "fanout";

    /**
     * This method declares default queues, exchanges and bindings to neptune for
     * RabbitMQ
     *
     * @param channel - Rabbitmq Connection channel
     * @throws IOException - throws when a declaration or binding fails
     */
    @Override
    public void declare(Channel channel) throws IOException {
        // Map used to pass addition arguments to the RabbitMQ queues
        Map<String, Object> queueArguments = new HashMap<>();
        // RabbitMQ requires this header to allow for priority messaging
        queueArguments.put("x-max-priority", RABBITMQ_MAX_PRIORITY);
        // Read-only from here, so the arguments handed to queueDeclare cannot be altered
        // afterwards.
        queueArguments = Collections.unmodifiableMap(queueArguments);

        // gather names of queues and exchanges
        String queue = WorkflowQueueType.COMPLETION.toString();
        // Exchange and queue names come from separate enums, so the binding below joins them only
        // if both are declared under these names; renaming one side leaves the queue unbound.
        String exchange = WorkflowExchangeType.COMPLETION.toString();

        // queue declaration
        channel.queueDeclare(queue, true, false, false, queueArguments);

        // init exchange as a fanout exchange
        channel.exchangeDeclare(exchange, FANOUT_EXCHANGE);

        // init bindings to the exchange
        channel.queueBind(queue, exchange, "");
    }
}
