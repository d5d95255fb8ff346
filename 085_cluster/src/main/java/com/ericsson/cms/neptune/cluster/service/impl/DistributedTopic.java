/*
 * Bridges a named Hazelcast topic to local ITopicMessageListener subscribers. One internal
 * listener is registered on the topic while at least one subscriber exists, and each message it
 * receives is handed to every subscriber in turn. setClusterService must precede start, and start
 * must precede subscribe and publish, because start creates the topic handle and the subscriber
 * list. Subscriber changes and dispatch share the list's lock.
 */
package com.ericsson.cms.neptune.cluster.service.impl;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;
import com.ericsson.cms.neptune.cluster.service.ITopicService;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.Validate;

public class DistributedTopic<M> implements ITopicService<M>
{

    private final String name;
    private ITopic<M> topic;
    private MessageListener<M> messageListener = null;
    private List<ITopicMessageListener<M>> subscribers;
    private IClusterService clusterService;
    /**
     * Registration id returned by the topic when the first subscriber arrives; it is needed to
     * remove the internal listener later.
     */
    private String messageListenerId;

    public DistributedTopic(String name)
    {
        this.name = name;
    }

    public String getServiceName()
    {
        return name;
    }


    @PostConstruct
    public void start()
    {
        Validate.notNull(clusterService, "clusterService cannot be null");
        topic = clusterService.getInstance().getTopic(getServiceName());
        messageListener = new TopicListener();
        // Synchronized list, but subscribe, unsubscribe and notifySubscribers also lock it
        // explicitly so that the size check and the listener registration happen together.
        subscribers = Collections.synchronizedList(new ArrayList<ITopicMessageListener<M>>());
    }

    @PreDestroy
    public void stop() 
    {
        // Removes the internal listener only if a registration id was recorded.
        if(messageListenerId != null)
        {
            topic.removeMessageListener(messageListenerId);
        }
        subscribers.clear();
        topic = null;
        messageListener = null;
        subscribers = null;
    }



    public void publish(M message)
    {
        topic.publish(message);
    }

    public void subscribe(ITopicMessageListener<M> listener)
    {
        if(listener != null)
        {
            synchronized(subscribers)
            {            
                // Going from zero to one subscriber registers the single internal listener, and
                // later subscribers share it. The same listener added twice is stored twice and
                // notified twice.
                if(subscribers.size() == 0)
                {
                    messageListenerId = topic.addMessageListener(messageListener);
                }
                subscribers.add(listener);
            }
        }
    }

    public void unsubscribe(ITopicMessageListener<M> listener)
    {
        synchronized(subscribers)
        {            
            subscribers.remove(listener);
            if(subscribers.size() == 0)
            {
                topic.removeMessageListener(messageListenerId);
            }   
        }
    }

    private void notifySubscribers(M message)
    {
        List<ITopicMessageListener<M>> copy = null;
        synchronized(subscribers)
        {
            // Copies under the lock, then calls subscribers without holding it, so a callback may
            // subscribe or unsubscribe without blocking or disturbing the loop.
            copy = new ArrayList<ITopicMessageListener<M>>(subscribers);
        }
        for(ITopicMessageListener<M> subscriber : copy)
        {
            subscriber.onMessage(message);
        }
    }

    public void setClusterService(IClusterService clusterService)
    {
        this.clusterService = clusterService;
    }

    private final class TopicListener implements MessageListener<M>
    {
        public void onMessage(Message<M> message)
        {
            // Unwraps the payload from Hazelcast's Message before fanning it out to subscribers.
            notifySubscribers(message.getMessageObject());
        }
    }
}
