package com.ericsson.cms.neptune.rabbitmq.configuration;

import java.io.File;

/**
 * Settings of the RabbitMQ clients.
 */
public interface ConfigConstants {

    /**
     * The client settings file (MQPropertyLoader): conf/rabbitmq/rabbitmq.properties of the product
     * folder (the setting com.sysavio.cms.product.dir, by default /opt/sysavio/cms).
     */
    String MQ_CONFIG_PATH = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms")
            + File.separator + "conf" + File.separator + "rabbitmq" + File.separator + "rabbitmq.properties";
}
