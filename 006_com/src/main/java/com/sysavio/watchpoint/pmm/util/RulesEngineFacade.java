package com.sysavio.watchpoint.pmm.util;

import com.sysavio.cms.rules.service.RuleResultsBuilder;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.Priority;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.ValidationMessage;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Facade for RulesEngine; helper methods for accessing the RuleEventHandler business components
 */
public class RulesEngineFacade {
    private static final Logger logger = Logger.getLogger(RulesEngineFacade.class);

    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private RulesEngineFacade() {
    }

    /**
     * Perform normalization of a Title using the RuleResults service
     * The provided Title is updated with the latest normalized metadata/properties, but is
     * not persisted...that's the job of the caller.
     *
     * @param title Title, presumably mid-update, to run normalization on
     * @param event event to pass to the RuleResults engine
     * @return the title passed in, with updated properties
     */
    @Deprecated
    public static Title nationalize(Title title, String event, String meRequestId) {
        // TreEvent.valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null.
        return nationalize(title, TreEvent.valueOf(event), meRequestId);
    }

    @Deprecated
    public static Title nationalize(Title title, TreEvent event, String meRequestId) {
        // With no results from the rules engine, the input title is returned unchanged.
        RuleResults ruleResults = getRuleEventHandler().runNormalizeRule(title, event, meRequestId);

        if (ruleResults != null) {
            return ruleResults.getTitle();
        }
        return title;
    }
    
    public static NormalizedItem nationalizeTitle(Title title, String event, String meRequestId) {
        return nationalizeTitle(title, TreEvent.valueOf(event), meRequestId);
    }
    
    /**
     * With no results, the untouched title is wrapped, so callers always receive a non-null item.
     */
    public static NormalizedItem nationalizeTitle(Title title, TreEvent event, String meRequestId){
        RuleResults ruleResults = getRuleEventHandler().runNormalizeRule(title, event, meRequestId);

        if (ruleResults != null) {
            return RuleResultsBuilder.composeNormalizedItem(ruleResults);
        }
        return new NormalizedItem(title);        
    }
    
    /**
     * Perform validation of a Title using the RuleResults service
     *
     * @param title Title, presumably mid-update, to run validation on
     * @return list of generated validation messages
     */
    public static List<ValidationMessage> validate(Title title) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        List<Title> titles = new ArrayList<Title>();
        titles.add(title);
        // With no results, an empty list is returned, never null.
        RuleResults ruleResults = getRuleEventHandler().runValidateRuler(title);
        if(ruleResults == null) {
            return validationMessages;
        }

        Map<Integer, Boolean> ruleSetEmailNotifyMap = ruleResults.getRuleSetEmailNotifyMap();
        for(ActionMessage message : ruleResults.getMessages()) {
        	// take the email_notify flag returned from the rules engine from the ruleSetEmailNotifyMap
        	// and pass it to the ValidationMessage
        	ValidationMessage vm = (ValidationMessage)(Object)message;
        	// The flag is copied only when the message's rule set has a non-null entry; otherwise
        	// the message keeps its own value.
        	if(ruleSetEmailNotifyMap.containsKey(vm.getRuleSetId())) {
        		Boolean isEmailNotify = ruleSetEmailNotifyMap.get(vm.getRuleSetId());
        		if(isEmailNotify != null) {
        			vm.setIsEmailNotify(isEmailNotify);
        		}
        	}
            validationMessages.add(vm);
        }
        return validationMessages;
    }

    /**
     * Send UICREATED event
     */
    public static void sendUICreatedEvent(Title title) {
        sendEvent(TreEvent.UICREATED, title);
    }

    /**
     * Send UIUPDATED event
     */
    public static void sendUIUpdatedEvent(Title title) {
        sendEvent(TreEvent.UIUPDATED, title);
    }

    /**
     * Send NORMALIZED event
     */
    public static void sendNationalizedEvent(Title title) {
        sendEvent(TreEvent.NORMALIZED, title);
    }

    /**
     * Send INGESTED event
     */
    public static void sendIngestedEvent(Title title) {
        sendEvent(TreEvent.INGESTED, title);
    }

    /**
     * Send DELETED event
     */
    public static void sendDeletedEvent(Title title) {
        sendEvent(TreEvent.DELETED, title);
    }
    
    
    /**
     * Send UICREATED event for the title with the given id
     */
    public static void sendUICreatedEvent(Long titleId) {
        // Each id-based overload loads the title through the title manager before sending the
        // event.
        sendEvent(TreEvent.UICREATED, getTitleManager().get(titleId));
    }

    /**
     * Send UIUPDATED event for the title with the given id
     */
    public static void sendUIUpdatedEvent(Long titleId) {
        sendEvent(TreEvent.UIUPDATED, getTitleManager().get(titleId));
    }

    /**
     * Send NORMALIZED event for the title with the given id
     */
    public static void sendNationalizedEvent(Long titleId) {
        sendEvent(TreEvent.NORMALIZED, getTitleManager().get(titleId));
    }

    /**
     * Send INGESTED event for the title with the given id
     */
    public static void sendIngestedEvent(Long titleId) {
        sendEvent(TreEvent.INGESTED, getTitleManager().get(titleId));
    }

    /**
     * Send DELETED event for the title with the given id
     */
    public static void sendDeletedEvent(Long titleId) {
        sendEvent(TreEvent.DELETED, getTitleManager().get(titleId));
    }
    

    public static String getPriority(Long titleId) {

        // Times the title load and the prioritization run in milliseconds, logged at debug level
        // only.
        long t0 = System.currentTimeMillis();
        
        Title title = getTitleManager().get(titleId);
        long t1 = System.currentTimeMillis();
        logger.debug("Time taken to getTitle - time:" + (t1 - t0) + "  titleId = " + titleId);
        
        RuleResults ruleResults = getRuleEventHandler().runPrioritizationRuler(title);
        long t2 = System.currentTimeMillis();
        logger.debug("Time taken to runPrioritizationRuler - time:" + (t2 - t1) + "  titleId = " + titleId);

        // P10 is the default when the rules engine returns no priority.
        String processPriority = Priority.P10.name();

        Priority ruleResultsPriority = ruleResults != null ? ruleResults.getPriority() : null;
        if (ruleResultsPriority != null)
            processPriority = ruleResultsPriority.name();
        logger.debug("Returning ProcessPriority : " + processPriority + " for titleId : " + titleId);
        return processPriority;

    }

    /**
     * Looked up in the registry on every call, not cached.
     */
    private static ITitleManager getTitleManager() {
        return ServiceRegistry.getDefault().lookup(ITitleManager.class);
    }

    /**
     * Fetched from the application context by bean name on every call, so the name must match the
     * bean definition.
     */
    private static IRuleExecutionHandler getRuleEventHandler() {
        ApplicationContextHelper acHelper = ApplicationContextHelper.getInstance();
        return (IRuleExecutionHandler) acHelper.getContext().getBean("ruleExecutionHandler");
    }

    private static void sendEvent(TreEvent eventType, Title title) {
        // Every event is sent with a new package named "PROCESSING".
        getRuleEventHandler().runRuler(title, eventType, new TrePackage("PROCESSING"));
    }
}
