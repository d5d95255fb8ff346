package com.ericsson.cms.neptune.rabbitmq.util;

import com.rabbitmq.client.Address;

import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;

/**
 * The settings a RabbitMQ connection is made from: the broker nodes, the credentials, the timeouts
 * and recovery, SSL.
 */
public interface IMQConfiguration {

    List<Address> getNodeAddresses() throws UnknownHostException;

    Properties getProperties();

    String getUserName();

    String getPassword();

    int getConnectionTimeOut();

    boolean isAutoRecoveryEnabled();

    boolean isTopologyRecoveyEnabled();

    boolean isSSLEnabled();

    int getNetworkRecoveryInterval();
}
