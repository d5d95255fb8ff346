package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IRouteStatusManager;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.camel.Exchange;
import org.apache.camel.Route;
import org.apache.camel.component.file.GenericFile;
import org.apache.camel.impl.RoutePolicySupport;
import org.apache.log4j.Logger;

/**
 * 
 * This policy class extends RoutePolicySupport to identify onExchangeBegin and
 * onExchangeDone, log the start of a file retrieval and record the route status.
 * 
 * 
 */
public class ProviderRoutePolicy extends RoutePolicySupport {

    /**
     * Unlike PublisherRoutePolicy, this policy does not mark the route as running when an exchange
     * begins; it only logs.
     */
    private static final Logger logger = Logger.getLogger(ProviderRoutePolicy.class);

    // The AlarmActivityLogManager.
    private IAlarmActivityLogManager iApplicationLogManager = InjectionUtil.injectInstance(
            "cms/AlarmActivityLogManager/local", IAlarmActivityLogManager.class);

    /**
     * Purpose onExchangeBegin logs the start of a file retrieval to the
     * application log.
     * 
     * @param route
     * @param exchange
     */
    public void onExchangeBegin(Route route, Exchange exchange) {

        // Logs the thread name so the begin and done entries of one exchange can be matched.
        logger.info(" exchange start:" + Thread.currentThread().getName());

        // File IN
        Boolean isFile = GenericFile.class.isInstance(exchange.getIn().getBody());

        // Only exchanges whose body is a Camel GenericFile are logged to the application log; any
        // other body is skipped silently.
        if (isFile) {
            final String message = "Prepare to ingestion, start to retreive file :["
                    + exchange.getIn() + "]";

            logger.info(message);
            iApplicationLogManager.log(PluginLogSeverity.INFORMATION, PluginLogComponent.INGEST,
                    message);
        }
    }

    /**
     * Purpose onExchangeDone marks the route status as stopped with the
     * result of the run.
     * 
     * @param route
     * @param exchange
     */
    public void onExchangeDone(Route route, Exchange exchange) {

        // All failures, including lookup of the status manager, are caught and logged so that
        // status recording never disturbs the route's own result.
        try {
            IRouteStatusManager routeStatusManager = InjectionUtil.injectInstance(
                    "cms/RouteStatusManager/local", IRouteStatusManager.class);

            StringBuilder remark = new StringBuilder();

            Object exception = exchange.getProperty(Exchange.EXCEPTION_CAUGHT);
            // A failure is recognised only through the EXCEPTION_CAUGHT property; an exchange
            // without it counts as succeeded. Example remark: "Run failed - Connection refused".
            if (exception instanceof Exception) {
                remark.append("Run failed");
                String reason = ((Exception) exception).getMessage();
                if (reason != null) {
                    remark.append(" - " + reason);
                }
            } else {
                remark.append("Run succeeded");
            }
            routeStatusManager.createOrUpdateRouteStatusToStopped(route.getId(), remark.toString());
        } catch (Exception e) {
            logger.error(" Failed to mark Route status as stopped for Route - " + route.getId());
            logger.error(e.getMessage());
        }
    }
}
