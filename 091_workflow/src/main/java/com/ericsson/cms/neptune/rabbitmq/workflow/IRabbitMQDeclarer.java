/*
 * Defines the contract for setting up workflow messaging on RabbitMQ: shared exchange, queue and
 * routing names, mostly taken from WorkflowExchangeType and WorkflowQueueType values, plus one
 * call that declares them over a connection and one that updates exchange bindings on a channel.
 */
package com.ericsson.cms.neptune.rabbitmq.workflow;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.List;

public interface IRabbitMQDeclarer {

    /**
     * A direct exchange routes a message only to queues whose binding key exactly equals the
     * message's routing key.
     */
    public final static BuiltinExchangeType EXCHANGE_TYPE = BuiltinExchangeType.DIRECT;
    public final static int RABBITMQ_MAX_PRIORITY = 79;

    public final static String EXCHANGE_NAME = WorkflowExchangeType.COMPLETION.toString();
    public final static String ARCHIVED_DLX_EXCHANGE_NAME = WorkflowExchangeType.ARCHIVEDDLX.toString();
    public final static String ARCHIVED_EXCHANGE_NAME = WorkflowExchangeType.ARCHIVED.toString();

    public final static String QUEUE_NAME = WorkflowQueueType.COMPLETION.toString();
    public final static String BYPASS_QUEUE_NAME = WorkflowQueueType.BY_PASS.toString();
    public final static String ARCHIVED_QUEUE_NAME = WorkflowQueueType.ARCHIVE.toString();
    public final static String ARCHIVED_RETRY_QUEUE_NAME = WorkflowQueueType.ARCHIVERETRY.toString();

    public final static String MATCH_ALL = "#";

    public final static String ALTERNATIVE_EXCHANGE_NAME = WorkflowExchangeType.ALTERNATIVE.toString();
    public final static String ALTERNATE_ROUTING = "ALTERNATE_ROUTING";

    void declare(Connection connection) throws IOException;

    /**
     * Receives both the wanted exchange list and the bindings already present.
     */
    void updateExchangeBinding(Channel channel, List<String> exchangelist, List<String> existingBindings);

}
