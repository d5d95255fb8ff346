/*
 * Formats a master title id and the current time as a plain-text body and sends it to the
 * aggregate distribution status fanout exchange through the RabbitMQ service's template. A send
 * that fails with AmqpException is logged and dropped, so callers never see it. start and stop
 * pass straight through to the RabbitMQ service given to the constructor.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;

/**
 * Publishes "&lt;master title id&gt; &lt;time in ms&gt;" to the aggregate distribution status
 * exchange, as the sites' AggregateDistributionStatusHandler reads it.
 */
public class AggregateDistributionStatusProducer implements IAggregateDistributionStatusProducer {

    private static final Logger logger = Logger.getLogger(AggregateDistributionStatusProducer.class);

    private final RabbitMQService rabbitMQService;

    public AggregateDistributionStatusProducer(RabbitMQService rabbitMQService) {
        this.rabbitMQService = rabbitMQService;
    }

    public void sendAggregateDistributionStatusEventMessage(Long masterTitleId) {
        // The id and the send time in milliseconds are separated by one space, e.g. id 42 at time
        // 123456 gives "42 123456"; a null id is written as "null" by the string concatenation.
        String body = masterTitleId + " " + System.currentTimeMillis();
        try {
            MessageProperties props = new MessageProperties();
            props.setContentType(MessageProperties.CONTENT_TYPE_TEXT_PLAIN);
            // The routing key is empty because a fanout exchange ignores it and copies the message
            // to every bound queue.
            rabbitMQService.getRabbitTemplate().send(AggregateDistributionStatusConfiguration.EXCHANGE, "",
                    new Message(body.getBytes(StandardCharsets.UTF_8), props));
        } catch (AmqpException e) {
            // Only logged: the caller gets no exception, and the event is not retried.
            logger.error("Aggregate distribution status event for master title " + masterTitleId + " not sent", e);
        }
    }

    public String getServiceName() {
        return "aggregate.distribution.status.service";
    }

    /** Starts the title services' RabbitMQ context (shared with the thumbnail producer). */
    public void start() {
        rabbitMQService.start();
    }

    public void stop() {
        rabbitMQService.stop();
    }
}
