/*
 * Builds the RabbitMQ beans for the Spring context that RabbitMQService starts: one caching
 * connection factory, an admin, a JSON message template and the listener container factory used by
 * @RabbitListener. Connection settings come from a shared MQPropertyLoader, and an optional
 * RabbitMQServiceArguments bean can set the connection name and channel cache size. The template
 * is created with fixed defaults and then handed to every DefaultRabbitTemplateCustomizer bean.
 * The listener factory takes its converter from that finished template, so the order
 * template-then-listener-factory is what lets a customizer's converter reach consumers too.
 */
package com.ericsson.cms.neptune.rabbitmq.service;

import com.ericsson.cms.neptune.rabbitmq.service.listener.RabbitMQConnectionListener;
import com.ericsson.cms.neptune.rabbitmq.util.MQPropertyLoader;
import com.rabbitmq.client.Address;

import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.backoff.FixedBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

@EnableRabbit
@Configuration
public class RabbitConfiguration {

    /**
     * Static, so every instance of this configuration reads connection, credential, SSL and node
     * settings from the same loader.
     */
    private static MQPropertyLoader propertyLoader = new MQPropertyLoader();

    /**
     * Optional: when no such bean exists the field stays null and
     * initWithRabbitMQComponentArguments leaves the factory defaults alone.
     */
    @Autowired(required = false)
    private RabbitMQServiceArguments rabbitMQComponentArguments;

    @Bean
    public ConnectionFactory defaultConnectionFactory() {
        com.rabbitmq.client.ConnectionFactory connectionFactory = createConnectionFactory();
        return createCachingConnectionFactory(connectionFactory);
    }

    @Bean
    public RabbitAdmin defaultRabbitAdmin(ConnectionFactory connectionFactory) {
        return new RabbitAdmin(connectionFactory);
    }

    @Bean
    public RabbitTemplate defaultRabbitTemplate(ConnectionFactory connectionFactory, ApplicationContext applicationContext) {
        RabbitTemplate template = newDefaultInstance(connectionFactory);
        customizeDefaultRabbitTemplate(template, applicationContext);
        return template;
    }

    @Bean(name = "rabbitListenerContainerFactory")
    public SimpleRabbitListenerContainerFactory simpleRabbitListenerContainerFactory(ConnectionFactory connectionFactory, RabbitTemplate rabbitTemplate) {
        SimpleRabbitListenerContainerFactory factory = newDefaultContainerFactory(connectionFactory);
        // Replaces the Jackson converter set in newDefaultContainerFactory with the template's
        // converter, which may have been changed by a customizer, so publishers and consumers
        // serialize the same way.
        factory.setMessageConverter(rabbitTemplate.getMessageConverter());
        return factory;
    }

    private com.rabbitmq.client.ConnectionFactory createConnectionFactory() {
        com.rabbitmq.client.ConnectionFactory connectionFactory = new com.rabbitmq.client.ConnectionFactory();
        connectionFactory.setConnectionTimeout(propertyLoader.getConnectionTimeOut());
        connectionFactory.setTopologyRecoveryEnabled(propertyLoader.isTopologyRecoveyEnabled());
        // Automatic recovery of the client's own connections is turned off here, while topology
        // recovery follows the property value.
        connectionFactory.setAutomaticRecoveryEnabled(false);

        if (propertyLoader.isSSLEnabled()) {
            try {
                connectionFactory.useSslProtocol(propertyLoader.createSSLContext());
            } catch (Exception e) {
                // Any failure building the SSL context is rethrown unchecked, which fails creation
                // of the connection factory bean and so the whole context refresh.
                throw new IllegalStateException("Can't setup SSL for ConnectionFactory.", e);
            }
        }

        return connectionFactory;
    }

    private CachingConnectionFactory createCachingConnectionFactory(com.rabbitmq.client.ConnectionFactory connectionFactory) {
        CachingConnectionFactory cachingConnectionFactory = new CachingConnectionFactory(connectionFactory);
        cachingConnectionFactory.setUsername(propertyLoader.getUserName());
        cachingConnectionFactory.setPassword(propertyLoader.getPassword());
        cachingConnectionFactory.setAddresses(getNodeAddress());
        // CORRELATED confirms let confirm callbacks on the template receive the correlation data
        // passed with each send.
        cachingConnectionFactory.setPublisherConfirmType(CachingConnectionFactory.ConfirmType.CORRELATED);
        // The listener adds a blocked-connection logger to each connection this factory creates.
        cachingConnectionFactory.addConnectionListener(new RabbitMQConnectionListener());
        initWithRabbitMQComponentArguments(cachingConnectionFactory);
        return cachingConnectionFactory;
    }

    private void initWithRabbitMQComponentArguments(CachingConnectionFactory cachingConnectionFactory) {
        if (rabbitMQComponentArguments != null) {
            String connectionName = rabbitMQComponentArguments.getConnectionName();
            if (StringUtils.isNotBlank(connectionName)) {
                // The lambda ignores its factory argument, so every connection opened by this
                // factory carries the same name.
                cachingConnectionFactory.setConnectionNameStrategy(factory -> connectionName);
            }
            Integer channelCacheSize = rabbitMQComponentArguments.getConnectionFactoryChannelCacheSize();
            if (channelCacheSize != null) {
                cachingConnectionFactory.setChannelCacheSize(channelCacheSize);
            }
        }
    }

    private void customizeDefaultRabbitTemplate(RabbitTemplate template, ApplicationContext applicationContext) {
        // getBeansOfType looks only at this context's own beans, not at a parent context; the
        // customizers run after newDefaultInstance, so they can override its converter and retry
        // settings.
        Collection<DefaultRabbitTemplateCustomizer> customizers = applicationContext.getBeansOfType(DefaultRabbitTemplateCustomizer.class).values();
        for (DefaultRabbitTemplateCustomizer customizer : customizers) {
            customizer.customize(template);
        }
    }

    /**
     * Any bean implementing this in the service context is applied to the default template when
     * that bean is created.
     */
    public interface DefaultRabbitTemplateCustomizer {
        void customize(RabbitTemplate template);
    }

    /**
     * Joins the loader's addresses into the comma-separated list
     * CachingConnectionFactory.setAddresses expects.
     */
    private String getNodeAddress() {
        StringBuilder sb = new StringBuilder();
        try {
            List<Address> nodeAddresses = propertyLoader.getNodeAddresses();
            for (Address address : nodeAddresses) {
                sb.append(address.toString()).append(",");
            }
            // Drops the trailing comma, e.g. "h1:5672,h2:5672," becomes "h1:5672,h2:5672"; this
            // relies on the loader returning at least one address.
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } catch (UnknownHostException e) {
            throw new IllegalStateException("can't get RabbitMQ node address", e);
        }
    }


    /**
     * Static and public, so a template with the same converter, publisher connection and retry
     * settings can be built on any connection factory.
     */
    public static RabbitTemplate newDefaultInstance(ConnectionFactory connectionFactory) {
        RabbitTemplate template = new RabbitTemplate(connectionFactory);
        template.setMessageConverter(new Jackson2JsonMessageConverter());
        // Sends go over the factory's separate publisher connection, so a publisher blocked by the
        // broker does not stall consumers on the main connection.
        template.setUsePublisherConnection(true);
        template.setRetryTemplate(getRetryTemplate());
        return template;
    }

    public static SimpleRabbitListenerContainerFactory newDefaultContainerFactory(ConnectionFactory connectionFactory) {
        SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        factory.setMessageConverter(new Jackson2JsonMessageConverter());
        // A prefetch of 1 means each consumer holds at most one unacknowledged message at a time.
        factory.setPrefetchCount(1);
        // A message whose listener throws is rejected without requeue, so it is not redelivered to
        // this queue in a loop.
        factory.setDefaultRequeueRejected(false);
        return factory;
    }

    /**
     * 只尝试一次、间隔为0的重试模板
     */
    private static RetryTemplate getRetryTemplate() {
        RetryTemplate retryTemplate = new RetryTemplate();

        FixedBackOffPolicy backOffPolicy = new FixedBackOffPolicy();
        backOffPolicy.setBackOffPeriod(0);
        retryTemplate.setBackOffPolicy(backOffPolicy);
        // A max of 1 attempt means the first failed send is passed straight to the caller, and the
        // zero back-off never actually waits.
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy(1);
        retryTemplate.setRetryPolicy(retryPolicy);
        return retryTemplate;
    }

}
