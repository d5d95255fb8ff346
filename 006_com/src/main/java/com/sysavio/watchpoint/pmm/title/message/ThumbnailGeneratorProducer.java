/*
 * Sends one thumbnail request per call straight to the thumbnail generator queue, with the file
 * URL as a UTF-8 text body and the title id as a header. A send that fails with AmqpException is
 * logged and dropped. start and stop pass through to the RabbitMQ service it is given.
 */
package com.sysavio.watchpoint.pmm.title.message;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;

import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;

/**
 * Queues a thumbnail request: the image file's URL as the body, the title id in the "titleId"
 * header, on the thumbnail generator queue.
 */
public class ThumbnailGeneratorProducer implements IThumbnailGeneratorProducer {

    private static final Logger logger = Logger.getLogger(ThumbnailGeneratorProducer.class);

    private final RabbitMQService rabbitMQService;

    public ThumbnailGeneratorProducer(RabbitMQService rabbitMQService) {
        this.rabbitMQService = rabbitMQService;
    }

    /**
     * fileUrl must not be null: getBytes on null throws NullPointerException, which is not an
     * AmqpException and so reaches the caller.
     */
    public void generateThumbnail(Long titleId, String fileUrl) {
        try {
            MessageProperties props = new MessageProperties();
            props.setContentType(MessageProperties.CONTENT_TYPE_TEXT_PLAIN);
            props.setHeader("titleId", titleId);
            // An empty exchange name means the broker's default exchange, which routes by queue
            // name, so the routing key is the queue name itself.
            rabbitMQService.getRabbitTemplate().send("", AggregateDistributionStatusConfiguration.THUMBNAIL_QUEUE,
                    new Message(fileUrl.getBytes(StandardCharsets.UTF_8), props));
        } catch (AmqpException e) {
            logger.error("Thumbnail request for title " + titleId + " not sent", e);
        }
    }

    public String getServiceName() {
        // The reported service name is the interface's fully qualified class name.
        return IThumbnailGeneratorProducer.class.getName();
    }

    public void start() {
        rabbitMQService.start();
    }

    public void stop() {
        rabbitMQService.stop();
    }
}
