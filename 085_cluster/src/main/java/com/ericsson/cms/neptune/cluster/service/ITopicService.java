package com.ericsson.cms.neptune.cluster.service;

/**
 * Named cluster topic that fans each message out to the local subscribers.
 */
public interface ITopicService<M> extends IService
{
    /**
     * publish an message on the topic
     * @param message message that needs to be sent
     */
    void publish(M message);
    
    /**
     * attach the listener to the topic
     * @param listener listener that is attached to the topic
     */
    void subscribe(ITopicMessageListener<M> listener);
    
    /**
     * detach the listener from the topic
     * @param listener listener that has been attached to the topic
     */
    void unsubscribe(ITopicMessageListener<M> listener);
}
