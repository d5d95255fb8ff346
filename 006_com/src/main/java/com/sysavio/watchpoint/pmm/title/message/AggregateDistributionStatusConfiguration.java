package com.sysavio.watchpoint.pmm.title.message;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The RabbitMQ objects of the aggregate distribution status events: the fanout exchange the title
 * services publish to, and the queue (bound to it) the sites' AggregateDistributionStatusHandler
 * consumes; declared when the title services' RabbitMQ context connects.
 */
@Configuration
public class AggregateDistributionStatusConfiguration {

    public static final String EXCHANGE = "cms.exchange.aggregate.distribution.status";
    public static final String QUEUE = "cms.queue.aggregate.distribution.status";
    public static final String THUMBNAIL_QUEUE = "cms.queue.thumbnail.generator";

    @Bean
    public FanoutExchange aggregateDistributionStatusExchange() {
        return new FanoutExchange(EXCHANGE);
    }

    @Bean
    public Queue aggregateDistributionStatusQueue() {
        return new Queue(QUEUE);
    }

    @Bean
    public Binding aggregateDistributionStatusBinding() {
        return BindingBuilder.bind(aggregateDistributionStatusQueue()).to(aggregateDistributionStatusExchange());
    }

    @Bean
    public Queue thumbnailGeneratorQueue() {
        return new Queue(THUMBNAIL_QUEUE);
    }
}
