/*
 * Keeps the Camel route for each Provider in step with the database through JPA lifecycle
 * callbacks: a route is built after insert, rebuilt after update and removed after delete. Every
 * getCamelManager call does its own JNDI lookup.
 */
package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.entity.Provider;

import java.util.List;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

import org.apache.camel.Route;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entity Listener for com.ericsson.cms.epgmgmt.entity.Provider
 */
public class ProviderListener extends EntityListener<Provider> {

	private static final Log logger = LogFactory.getLog(ProviderListener.class);

	@PostUpdate
	void onPostUpdate(Provider updatedProvider) {
		logger.trace("In onPostUpdate..");
		
		//remove any existing route with provider name
		getCamelManager().removeProviderRoute(updatedProvider);
		// After removing the old route, a new one is built only for an active provider, so
		// deactivating a provider leaves it without a route.
		if(updatedProvider.isActive())
		{
			getCamelManager().createProviderRoute(updatedProvider);
		}
		
		// Logs the count and the id and endpoint URI of every route left in the Camel context.
		List<Route> routes = getCamelManager().getCamelContext().getRoutes();
		StringBuilder sb = new StringBuilder(500);
		sb.append("" + routes.size() + " routes in Camel now after updating the provider. \n");
		for(Route route : routes) {
			sb.append("\tid: " + route.getId() + " Endpoint  :" + route.getEndpoint().getEndpointUri() + "\n");
		}		                       
		logger.info(sb.toString());
	}

	@PostPersist
	void onPostPersist(Provider newProvider) {
		logger.trace("In onPostPersist..");
		getCamelManager().createProviderRoute(newProvider);
	}

	@PostRemove
	void onPostRemove(Provider deletedProvider) {
		logger.trace("In onPostRemove..");
		// Marked inactive before route removal so the removal sees the provider as no longer
		// active.
		deletedProvider.setActive(false);
		getCamelManager().removeProviderRoute(deletedProvider);
	}
}
