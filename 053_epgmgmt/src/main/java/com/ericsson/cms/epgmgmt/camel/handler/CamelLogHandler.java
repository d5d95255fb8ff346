/*
 * Turns a failure caught on a Camel exchange into an activity-log entry, a queued alert message
 * and, for some exceptions, a line on the alert logger. `process` calls `logError(Exchange)`,
 * which picks a log component and an alert pattern from two maps keyed by the exception's exact
 * class. It then calls the three-argument `logError`, which finds the root cause, the message text
 * and the partner tied to the exchange. A root cause that is a `CancellationException` is dropped
 * without any output. The partner manager and activity logger must be injected before any logging
 * call.
 */
package com.ericsson.cms.epgmgmt.camel.handler;

import com.ericsson.cms.epgmgmt.camel.processor.exception.ExportApiReceiverException;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.exception.InitMemoryDBException;
import com.ericsson.cms.epgmgmt.exception.MergeException;
import com.ericsson.cms.epgmgmt.exception.MergeProvidersDataException;
import com.ericsson.cms.epgmgmt.exception.NormalizationRuleException;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.exception.ValidationRuleException;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.epgmgr.plugin.EPGPluginException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.component.file.GenericFileOperationFailedException;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CamelLogHandler implements Processor {
    /**
     * Exchange property where upstream code can place a ready-made error message; when it is
     * present and not blank it replaces the text taken from the exception.
     */
    protected static final String ERROR_MSG = "ERROR_MSG";
    /**
     * Alert-server lines go through this fixed named logger rather than the class logger, so they
     * can be routed separately from ordinary error logging.
     */
    private static Logger snmpLogger = LoggerFactory.getLogger("com.ericsson.cms.epgmgmt.AlertLogger");
    private static Logger logger = LoggerFactory.getLogger(CamelLogHandler.class);

    private IPartnerManager partnerManager;
    private IActivityLogger alarmActivityLogManager;

    /**
     * Lookups use `getClass()`, so only an exact class matches; a subclass of a listed exception
     * finds no entry here and is logged under WORKFLOW.
     */
    private final Map<Class<?>, PluginLogComponent> exceptionStageMapping = new HashMap<Class<?>, PluginLogComponent>();

    /**
     * Each %s receives the partner description. A null value means no alert-server line is written
     * for that exception.
     */
    private final Map<Class<?>, String> exceptionPatternMapping = new HashMap<Class<?>, String>();
    {
        // This instance initializer runs for every new handler before the constructor body,
        // filling both maps with the same keys.
        exceptionStageMapping.put(MergeProvidersDataException.class, PluginLogComponent.MERGE_DATA_FOR_EXPORT);
        exceptionPatternMapping.put(MergeProvidersDataException.class, "Failure to publish EPG data for %s");

        exceptionStageMapping.put(ExportToXMLException.class, PluginLogComponent.EXPORT_TO_XML);
        exceptionPatternMapping.put(ExportToXMLException.class, "Failure to publish EPG data for %s");

        exceptionStageMapping.put(MergeException.class, PluginLogComponent.MERGE);
        exceptionPatternMapping.put(MergeException.class, "Merge failed for %s");

        // `InitMemoryDBException` shares the MERGE component and merge pattern with
        // `MergeException`.
        exceptionStageMapping.put(InitMemoryDBException.class, PluginLogComponent.MERGE);
        exceptionPatternMapping.put(InitMemoryDBException.class, "Merge failed for %s");

        exceptionStageMapping.put(NormalizationRuleException.class, PluginLogComponent.NORMALIZATION_RULES);
        exceptionPatternMapping.put(NormalizationRuleException.class, null);

        exceptionStageMapping.put(EPGPluginException.class, PluginLogComponent.PLUGIN);
        exceptionPatternMapping.put(EPGPluginException.class, null);

        exceptionStageMapping.put(PluginFrameworkException.class, PluginLogComponent.PLUGIN_FRAMEWORK);
        exceptionPatternMapping.put(PluginFrameworkException.class, null);

        exceptionStageMapping.put(ValidationRuleException.class, PluginLogComponent.VALIDATION_RULES);
        exceptionPatternMapping.put(ValidationRuleException.class, "Validation rule caused abort for %s");

        exceptionStageMapping.put(GenericFileOperationFailedException.class, PluginLogComponent.WORKFLOW);
        exceptionPatternMapping.put(GenericFileOperationFailedException.class, null);

        exceptionStageMapping.put(ExportApiReceiverException.class, PluginLogComponent.PUBLISH);
        exceptionPatternMapping.put(ExportApiReceiverException.class, null);

        // Because lookup is by exact class, this entry only matches an exception whose runtime
        // class is `Exception` itself.
        exceptionStageMapping.put(Exception.class, PluginLogComponent.WORKFLOW);
        exceptionPatternMapping.put(Exception.class, null);

    }

    public CamelLogHandler() {
    }

    public void logError(Exchange exchange) {

        // `CamelExceptionCaught` is the property where Camel stores the exception caught by its
        // error handling. For example, a `MergeException` gives MERGE with "Merge failed for %s",
        // and a `ValidationRuleException` gives VALIDATION_RULES with "Validation rule caused
        // abort for %s".
        Exception ex = exchange.getProperty("CamelExceptionCaught", Exception.class);
        logger.error("error happen when executing task", ex);
        PluginLogComponent comp = exceptionStageMapping.get(ex.getClass());
        String pattern = exceptionPatternMapping.get(ex.getClass());
        // An unmapped class falls back to WORKFLOW, while its pattern stays null, so no
        // alert-server line is written.
        if (comp == null) {
            comp = PluginLogComponent.WORKFLOW;
        }
        this.logError(comp, pattern, exchange);
    }

    /**
     * Using this method, to post error description into activity log
     * 
     * @param pluginLogComponent
     * @param alertServerPattern
     * @param exchange
     */
    public void logError(PluginLogComponent pluginLogComponent, String alertServerPattern, Exchange exchange) {

        // The root cause is checked so that a cancellation wrapped inside other exceptions is
        // still recognised, and a cancelled job then produces no log entry, message or alert.
        Throwable throwable = getRootException(exchange);
        if (throwable instanceof CancellationException) {
            return;
        }

        StringBuilder messageToLog = new StringBuilder();
        String msg = exchange.getProperty(CamelLogHandler.ERROR_MSG, String.class);
        // These defaults (-1 and a null type) reach the activity logger whenever no partner is
        // found for the exchange.
        long sourceId = -1;
        String sourceType = null;
        String sourceDescription = "";

        // An explicit `ERROR_MSG` wins; otherwise the root exception's message is used, which may
        // be empty.
        messageToLog.append(!StringUtils.isBlank(msg) ? msg : extractExceptionMsg(exchange));
        Partner p = getPartner(exchange);

        if (p != null) {
            sourceType = p.getPartnerType().toString();
            sourceId = p.getId();
            sourceDescription = p.toString();
        }
        EmailAlertLevelEnum alertLevel = EmailAlertLevelEnum.ERROR;
        PluginLogSeverity servity = PluginLogSeverity.ERROR;

        // The text is empty only when both sources gave nothing, so this fallback keeps every
        // entry non-empty.
        if (messageToLog.length() <= 0) {
            messageToLog.append("unknown workflow error");
            logger.error("No error message found.");
        }

        // The activity log gets the bare message. The partner suffix is appended only afterwards,
        // so it reaches only the alert message; moving the append above this call would add it
        // here too.
        alarmActivityLogManager.log(servity, pluginLogComponent, messageToLog.toString(), sourceId, sourceType);
        if (StringUtils.isNotBlank(sourceType)) {
            // The type is lower-cased, so a message "timeout" with a type string "Provider"
            // becomes "timeout for provider: " followed by the partner's `toString()`.
            messageToLog.append(" for ").append(sourceType.toLowerCase()).append(": ").append(sourceDescription);
        }

        MessageEntryUtil.addMessage(new MessageEntry(alertLevel, "", messageToLog.toString(), pluginLogComponent));

        if (alertServerPattern != null) {
            // With no partner the description is "", so "Merge failed for %s" is written as "Merge
            // failed for ".
            snmpLogger.info(String.format(alertServerPattern, sourceDescription));
        }

    }

    /**
     * Writes an INFORMATION entry under SYSTEM. Unlike `logError`, the type defaults to "" and "
     * for " plus the description is always appended, even when no partner was found.
     */
    public void logInfo(Exchange exchange, String message) {
        long sourceId = -1;
        String sourceType = "";
        String sourceDescription = "";

        Partner p = getPartner(exchange);

        if (p != null) {
            sourceType = p.getPartnerType().toString();
            sourceId = p.getId();
            sourceDescription = p.toString();
        }

        alarmActivityLogManager.log(PluginLogSeverity.INFORMATION, PluginLogComponent.SYSTEM, message + " for " + sourceDescription, sourceId, sourceType);

    }

    /**
     * Returns null when the exchange has no in message. Otherwise it looks up the partner whose id
     * `RouteBuilderUtils` reads from the exchange; that lookup may also yield null, which every
     * caller checks.
     */
    private Partner getPartner(Exchange exchange) {

        if (exchange.getIn() == null) {
            return null;
        }

        return partnerManager.getPartner(RouteBuilderUtils.getPartnerId(exchange));

    }

    /**
     * Returns "" when there is no exception or its message is null. For a
     * `GenericFileOperationFailedException` it appends the failed endpoint URI with its query
     * options removed, e.g. "file:in?delete=true" becomes "file:in".
     */
    private String extractExceptionMsg(Exchange exchange) {

        Throwable exception = getRootException(exchange);

        if (exception != null && exception.getMessage() != null) {

            logger.error("Exception caught", exception);
            StringBuilder messageToLog = new StringBuilder(exception.getMessage());

            // customize for GenericFileOperationFailedException to add the failed endpoint URI to the message
            if (!(exception instanceof GenericFileOperationFailedException)) {
                return messageToLog.toString();
            }

            String uri = (String) exchange.getProperty(Exchange.FAILURE_ENDPOINT);
            // `StringUtils.contains` accepts null, so a missing failure endpoint leaves uri null
            // and the text ends in "for URI null".
            if (StringUtils.contains(uri, '?')) {
                uri = uri.subSequence(0, uri.indexOf('?')).toString();
            }

            return messageToLog.append(" for URI " + uri).toString();
        }

        return "";
    }

    /**
     * `ExceptionUtils.getRootCause` gives null when the exception has no cause, so the caught
     * exception itself is returned then; with nothing caught the result is null.
     */
    private Throwable getRootException(Exchange exchange) {
        Exception exception = exchange.getProperty(("CamelExceptionCaught"), Exception.class);

        Throwable root = ExceptionUtils.getRootCause(exception);
        return root == null ? exception : root;
    }

    private RouteTypeEnum getRouteType(Exchange exchange) {
        // The route type comes from the `ROUTE_TYPE` header of the in message; a missing header
        // yields null, and `isProvider` then returns false.
        return exchange.getIn().getHeader("ROUTE_TYPE", RouteTypeEnum.class);

    }

    protected boolean isProvider(Exchange exchange) {
        return getRouteType(exchange) == RouteTypeEnum.PROVIDER;
    }

    /**
     * Sets the job which is currently executed by the plugin.
     * 
     * @param job
     *            the job
     */
    public void setJob(IJob job) {
        // do nothing by default
    }

    /**
     * Spring injects both collaborators through these setters; `getPartner` and both log methods
     * dereference them.
     */
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

    @Autowired
    public void setActivityLogger(IActivityLogger alarmActivityLogManager) {
        this.alarmActivityLogManager = alarmActivityLogManager;
    }

    /**
     * Only logs and never rethrows, so a route whose error handler uses this processor ends
     * without a new exception.
     */
    @Override
    public void process(Exchange exchange) {
        this.logError(exchange);
    }

}
