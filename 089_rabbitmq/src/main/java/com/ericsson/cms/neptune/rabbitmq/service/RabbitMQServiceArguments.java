/*
 * Holds optional tuning values that RabbitConfiguration applies when a bean of this type exists; a
 * null field keeps the connection factory's default, and setters return this so calls can be
 * chained.
 */
package com.ericsson.cms.neptune.rabbitmq.service;

public class RabbitMQServiceArguments {

    private Integer connectionFactoryChannelCacheSize;

    private String connectionName;

    public Integer getConnectionFactoryChannelCacheSize() {
        return connectionFactoryChannelCacheSize;
    }

    public RabbitMQServiceArguments setConnectionFactoryChannelCacheSize(Integer connectionFactoryChannelCacheSize) {
        this.connectionFactoryChannelCacheSize = connectionFactoryChannelCacheSize;
        return this;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public RabbitMQServiceArguments setConnectionName(String connectionName) {
        this.connectionName = connectionName;
        return this;
    }
}
