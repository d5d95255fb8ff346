/*
 * Fallback settings for the RabbitMQ client, used when a key is missing from the config file or
 * its value is blank. The ports are ints. The other values are strings so they can be handed
 * straight to the loader's string-parsing getters as their default.
 */
package com.ericsson.cms.neptune.rabbitmq.configuration;

public interface ConfigDefaultValue {
    /**
     * Plain AMQP port; MQPropertyLoader picks DEFAULT_SSL_PORT instead whenever the SSL flag
     * resolves to true.
     */
    static final int DEFAULT_PORT = 5672;
    static final int DEFAULT_SSL_PORT = 5671;
    static final String DEFAULT_DNS_NAME = "app-nodes.service";
    /**
     * Kept as text because getIntField and getBooleanField take their fallback as a string and
     * parse it; a value here that does not parse makes those getters throw.
     */
    static final String DEFAULT_NETWORK_RECOVER_INTERVAL = "3000";
    static final String DEFAULT_IS_TOPOLOGY_RECOVER = "true";
    static final String DEFAULT_IS_AUTO_RECOVER = "true";
    static final String DEFAULT_CONNECTION_TIMEOUT = "5000";
    static final String DEFAULT_SSL_ENABLED = "true";
    static final String DEFAULT_USERNAME = "cms";
    static final String DEFAULT_SECURITYCODE = "<mq-password>";
    static final String DEFAULT_SSL_KEYSTORE = "/opt/ssl/client/rabbitmq/auth_keystore.jks";
    static final String DEFAULT_SSL_KEYSTORE_PASS = "/opt/ssl/client/rabbitmq/keystore.pass";
    static final String DEFAULT_SSL_TRUSTSTORE = "/opt/ssl/client/rabbitmq/truststore.jks";

    static final String DEFAULT_PUBLISH_CONFIRM_TIMEOUT = "5000";
    static final String DEFAULT_CONSUMER_PREFETCH_COUNT = "10";
    static final String DEFAULT_CONSUMER_WAITING_INTERVAL = "10000";

}
