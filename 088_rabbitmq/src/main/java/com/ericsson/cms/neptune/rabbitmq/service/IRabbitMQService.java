package com.ericsson.cms.neptune.rabbitmq.service;

import com.ericsson.cms.neptune.rabbitmq.util.IMQConfiguration;
import com.rabbitmq.client.Channel;

import java.io.IOException;

/**
 * RabbitMQ Service interface
 * <br>
 * <br>
 */
public interface IRabbitMQService {

    /**
     * start RabbitMQ service
     * <br>
     */
    public void start();

    /**
     * stop RabbitMQ service
     * <br>
     */
    public void stop();
    
    /** 
     * recover disconnected connection
     * <br>
     */
    public void recoverConnection();

    /**
     * get channel from channel factory
     * <br>
     * @return <br>
     */
    public Channel getChannel() throws IOException;
    
    /**
     * release channel with safe close
     * <br>
     * @param channel <br>
     */
    public boolean releaseChannel(Channel channel) throws IOException;

    /**
     * add channel configuration policy
     * <br>
     * @param cp <br>
     */
    public void addChannelConfigurationPolicy(ChannelConfiguationPolicy cp);
    
    /**
     * get MQ configuration
     * <br>
     * @return <br>
     */
    public IMQConfiguration getConfiguration();

}
