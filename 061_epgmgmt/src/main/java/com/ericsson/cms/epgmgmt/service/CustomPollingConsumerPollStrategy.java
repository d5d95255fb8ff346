/*
 * Implements Camel's poll strategy hooks with logging, and lets a failed poll be retried twice
 * before giving up. It also offers subclasses helpers that record a route as running or stopped
 * through the route status manager. Camel calls begin before each poll, then commit on success or
 * rollback on failure. Subclasses extend those hooks and call the helpers from them.
 */
package com.ericsson.cms.epgmgmt.service;

import com.sysavio.neptune.util.InjectionUtil;

import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.spi.PollingConsumerPollStrategy;
import org.apache.camel.util.URISupport;
import org.apache.log4j.Logger;

/**
 * Custom poll strategy. Also deals with maintaining the route status entries
 * so the service can come back into the same state at service/application
 * restart.
 */
public class CustomPollingConsumerPollStrategy implements PollingConsumerPollStrategy {

    private static final Logger logger = Logger.getLogger(CustomPollingConsumerPollStrategy.class);

    public boolean begin(Consumer consumer, Endpoint endpoint) {
        logger.trace("Starting to poll endpoint -" + URISupport.sanitizeUri(endpoint.getEndpointUri()));
        return true; // true means we can poll
    }

    public void commit(Consumer consumer, Endpoint endpoint, int polledMessages) {
        logger.trace("Completed poll to endpoint  " + URISupport.sanitizeUri(endpoint.getEndpointUri()));

    }

    public boolean rollback(Consumer consumer, Endpoint endpoint, int retryCounter, Exception cause) throws Exception {
        logger.debug("Failed to poll endpoint " + URISupport.sanitizeUri(endpoint.getEndpointUri()) + " No of attempts -" + retryCounter);

        logger.error(cause.getMessage());
        // A retryCounter of 0 or 1 returns true, so Camel retries the poll. From 2 onward the
        // failure is final and false is returned.
        if (retryCounter < 2) {
            logger.debug(" Will retry ");
            return true;
        } else {
            // The query part is cut off, so the log shows only the scheme, host and path, not the
            // endpoint options.
            String endpointUri = endpoint.getEndpointUri();
            int queryStart = endpointUri.indexOf("?");
            String uri = queryStart < 0 ? endpointUri : endpointUri.subSequence(0, queryStart).toString();
            logger.debug(" Tried " + retryCounter + " times for URI " + uri);
            return false;
        }
    }

    /**
     * Looks the manager up on each call and lets any exception reach the caller, which decides how
     * to report it; the stopped variant below works the same way.
     */
    protected void createRunningRouteStatusEntry(String routeId, String remark) throws Exception {

        IRouteStatusManager routeStatusManager = InjectionUtil.injectInstance("cms/RouteStatusManager/local",
                IRouteStatusManager.class);
        routeStatusManager.createOrUpdateRouteStatusToRunning(routeId, remark);

    }

    protected void createStoppedRouteStatusEntry(String routeId, String remark) throws Exception {

        IRouteStatusManager routeStatusManager = InjectionUtil.injectInstance("cms/RouteStatusManager/local",
                IRouteStatusManager.class);
        routeStatusManager.createOrUpdateRouteStatusToStopped(routeId, remark);

    }
}
