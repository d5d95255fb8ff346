/*
 * Keeps message routes in step with Provider entities through JPA lifecycle callbacks. A persisted
 * provider gets a route and a removed provider loses its route. An updated provider has any
 * existing route removed before a route is created again. Every call to getCamelManager repeats
 * the inherited JNDI lookup.
 */
package com.ericsson.cms.epgmgmt.entitymanager.listener;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.service.ProviderRouteBuilder;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProviderListener extends EntityListener<Provider> {

    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(ProviderListener.class);

    /**
     * The route is found by the name ProviderRouteBuilder derives from the provider; a provider
     * with no route of that name skips removal, and creation runs in both cases.
     */
    @PostUpdate
    void onPostUpdate(Provider updatedProvider) {
    	logger.trace("In onPostUpdate..");
        if (getCamelManager().getCamelContext().getRoute(ProviderRouteBuilder.getRouteName(updatedProvider)) != null) {
            getCamelManager().removeProviderRoute(updatedProvider);
        }
        getCamelManager().createProviderRoute(updatedProvider);

    }

    @PostPersist
    void onPostPersist(Provider newProvider) {
    	logger.trace("In onPostPersist..");
        getCamelManager().createProviderRoute(newProvider);
    }

    @PostRemove
    void onPostRemove(Provider deletedProvider) {
    	logger.trace("In onPostRemove..");
        getCamelManager().removeProviderRoute(deletedProvider);
    }
}
