/*
 * Keeps message routes in step with Publisher entities through JPA lifecycle callbacks. A
 * persisted publisher gets a route and a removed publisher loses its route. An updated publisher
 * has any existing route removed before a route is created again. Every call to getCamelManager
 * repeats the inherited JNDI lookup.
 */
package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.service.PublisherRouteBuilder;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PublisherListener extends EntityListener<Publisher> {

    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(PublisherListener.class);

    /**
     * The route is found by the name PublisherRouteBuilder derives from the publisher; a publisher
     * with no route of that name skips removal, and creation runs in both cases.
     */
    @PostUpdate
    void onPostUpdate(Publisher updatedPublisher) {
    	logger.trace("In onPostUpdate..");
        if (getCamelManager().getCamelContext().getRoute(PublisherRouteBuilder.getRouteName(updatedPublisher)) != null) {
            getCamelManager().removePublisherRoute(updatedPublisher);
        }
        getCamelManager().createPublisherRoute(updatedPublisher);
    }

    @PostPersist
    void onPostPersist(Publisher newPublisher) {
    	logger.trace("In onPostPersist..");
        getCamelManager().createPublisherRoute(newPublisher);
    }

    @PostRemove
    void onPostRemove(Publisher deletedPublisher) {
    	logger.trace("In onPostRemove..");
        getCamelManager().removePublisherRoute(deletedPublisher);
    }
}
