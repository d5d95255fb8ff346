/*
 * Spring configuration that scans its own package for components and supplies one
 * RabbitMQServiceArguments bean, which names the RabbitMQ connection "async-message-response".
 */
package com.ericsson.cms.prepack.common;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQServiceArguments;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class AsyncResponseMQConfiguration {

    @Bean
    public RabbitMQServiceArguments rabbitMQComponentArguments() {
        RabbitMQServiceArguments arguments = new RabbitMQServiceArguments();
        arguments.setConnectionName("async-message-response");
        return arguments;
    }

}
