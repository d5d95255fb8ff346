package com.ericsson.cms.neptune.rabbitmq.sender;

import com.ericsson.cms.neptune.rabbitmq.util.IMQConfiguration;

/**
 * Message Sender
 * <br>
 * <br>
 */
public interface IMessageSender {
    /**
     * start message sender
     * <br>
     */
    public void start();
    /**
     * stop message sender
     * <br>
     */
    public void stop();
    /**
     * recover from disconnect status
     * <br>
     */
    public void recoverConnection();
    /**
     * send message with key
     * <br>
     * @param key
     * @param message
     * @return <br>
     */
    public Boolean send(String key, String message);
    /**
     * send message with key
     * <br>
     * @param key
     * @param priority
     * @param message
     * @return <br>
     */
    public Boolean send(String key, int priority,String message);
    /**
     * get MQ configuration info
     * <br>
     * @return <br>
     */
    public IMQConfiguration getMQConfiguration();
}
