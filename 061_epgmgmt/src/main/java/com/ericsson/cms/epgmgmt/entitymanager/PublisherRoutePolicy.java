/*
 * Camel route policy that records a route's run state through IRouteStatusManager, which is looked
 * up by JNDI name on every callback. The route is marked running when an exchange begins and
 * stopped, with a result remark, when it is done. Lookup or status failures are logged and
 * swallowed, so they never affect the exchange itself.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.service.IRouteStatusManager;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.apache.camel.impl.RoutePolicySupport;
import org.apache.log4j.Logger;

/**
 * This policy class extends RoutePolicySupport to identify onExchangeBegin and
 * onExchangeDone and record the route status.
 * 
 * 
 */
public class PublisherRoutePolicy extends RoutePolicySupport {

    private static final Logger logger = Logger.getLogger(PublisherRoutePolicy.class);

    public void onExchangeBegin(Route route, Exchange exchange) {
        try {
            IRouteStatusManager routeStatusManager = InjectionUtil.injectInstance(
                    "cms/RouteStatusManager/local", IRouteStatusManager.class);
            // The running status is recorded with a null remark.
            routeStatusManager.createOrUpdateRouteStatusToRunning(route.getId(), null);
        } catch (Exception e) {
            logger.error(" Failed to mark Route status as running for Route - " + route.getId());
            logger.error(e.getMessage());
        }
    }

    /**
     * Purpose: onExchangeDone marks the route status as stopped with the
     * result of the run.
     * 
     * @param route
     * @param exchange
     */
    public void onExchangeDone(Route route, Exchange exchange) {
         try    {
            IRouteStatusManager routeStatusManager = InjectionUtil.injectInstance(
                    "cms/RouteStatusManager/local", IRouteStatusManager.class);

            StringBuilder remark = new StringBuilder();

            // Camel keeps a handled exception in this exchange property. For example, an exception
            // with message "timeout" gives the remark "Run failed - timeout", and a null message
            // gives just "Run failed".
            Object exception = exchange.getProperty(Exchange.EXCEPTION_CAUGHT);
            if (exception instanceof Exception) {
                remark.append("Run failed");
                String reason = ((Exception) exception).getMessage();
                if (reason != null) {
                    remark.append(" - " + reason);
                }
            } else {
                remark.append(" Run succeeded");
            }
            routeStatusManager.createOrUpdateRouteStatusToStopped(route.getId(), remark.toString());
        } catch (Exception e) {
            logger.error(" Failed to mark Route status as stopped for Route - " + route.getId());
            logger.error(e.getMessage());
        }
    }

}
