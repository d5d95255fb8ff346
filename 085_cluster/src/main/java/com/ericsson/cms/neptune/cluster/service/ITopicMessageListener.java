package com.ericsson.cms.neptune.cluster.service;

/**
 * Receives topic messages delivered by the cluster on its own threads.
 */
public interface ITopicMessageListener<M>
{
    /**
     * called on receiving an message from the topic
     * @param message message 
     */
    void onMessage(M message);   
}
