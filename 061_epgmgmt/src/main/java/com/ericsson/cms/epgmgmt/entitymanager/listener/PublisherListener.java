/*
 * Keeps the Camel route for each Publisher in step with the database through JPA lifecycle
 * callbacks, creating it after insert, replacing it after update and removing it after delete.
 */
package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.service.ICamelManager;
import com.ericsson.cms.epgmgmt.service.PublisherRouteBuilder;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entity Listener for com.ericsson.cms.epgmgmt.entity.Publisher
 */
public class PublisherListener extends EntityListener<Publisher> {

	private static final Log logger = LogFactory
			.getLog(PublisherListener.class);

	@PostUpdate
	void onPostUpdate(Publisher updatedPublisher) {

		logger.trace("In onPostUpdate..");

		ICamelManager camelManager = getCamelManager();
		// The route is looked up by the name PublisherRouteBuilder derives from the publisher, and
		// removed only if present.
		if (camelManager.getCamelContext().getRoute(
				PublisherRouteBuilder.getRouteName(updatedPublisher)) != null) {
			camelManager.removePublisherRoute(updatedPublisher);
		}

		// Unlike the provider listener, the route is rebuilt without checking whether the
		// publisher is active.
		camelManager.createPublisherRoute(updatedPublisher);
	}

	@PostPersist
	void onPostPersist(Publisher newPublisher) {
		logger.trace("In onPostPersist..");
		getCamelManager().createPublisherRoute(newPublisher);
	}

	@PostRemove
	void onPostRemove(Publisher deletedPublisher) {
		logger.trace("In onPostRemove..");
		deletedPublisher.setActive(false);
		// Marked inactive before route removal so the removal sees the publisher as no longer
		// active.
		getCamelManager().removePublisherRoute(deletedPublisher);
	}
}
