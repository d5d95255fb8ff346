package com.ericsson.cms.devices.webservices.offermgmt;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Static helpers for reading and validating WPCL message parameters and for title lookups used by
 * offer handlers.
 */
public class OffersUtility {

    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";

    private static final String COMPONENT_NAME = "WatchPoint";
    private static final String ENTITY_NAME = "Workflow";    

    /**
     * Verifies that the given list of parameters is not <code>null</code> or blank in the WPCL Message Payload, otherwise throws
     * Runtime Exception if the any parameter is <code>null</code> or blank.
     * @param message
     *        - as a {@link WorkflowMessage}
     * @param paramNames
     *        - as {@link String} Parameter Names to be validated
     */
    public static void validateIfNullOrBlank(WorkflowMessage message,
                                             String ... paramNames) {
        // A null varargs array is treated as nothing to validate.
        if (paramNames != null) {
            for (String paramName : paramNames) {
                // Whitespace-only values count as missing, since the trimmed lookup maps them to
                // null.
                String value = getStringValueTrimmed(message, paramName);
                if (value == null) {
                    throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
                }
            }
        }
    }

    /**
     * Gets the String value from the WPCL Message Payload for the given Parameter Name ignoring leading and trailing spaces of the
     * returned value.
     * @param message
     *        - as a {@link WorkflowMessage}
     * @param paramName
     *        - as a {@link String} Parameter Name
     * @return a String value as a {@link String} for the given parameter name in the WPCL Payload.
     */
    public static String getStringValueTrimmed(WorkflowMessage message,
                                               String paramName) {
        String value = null;
        // A message without a payload yields null rather than failing.
        if (message.getPayload() != null) {
            value = message.getValue(paramName);
        }
        if (value == null) {
            return null;
        }

        value = value.trim();
        if (value.length() == 0) {
            return null;
        }

        return value;
    }

    /**
     * Gets the numeric Long type value of the given parameter name from the given WPCL message.
     * @param message
     *        - as a {@link WorkflowMessage}
     * @param paramName
     *        - as a {@link String}
     * @return a numeric Long type value as a {@link Long}
     */
    public static Long getLongValue(WorkflowMessage message,
                                    String paramName) {
        String value = getStringValueTrimmed(message, paramName);
        // Non-numeric text throws NumberFormatException, e.g. "12a"; "  42 " gives 42 after
        // trimming.
        return value != null ? Long.valueOf(value) : null;
    }

    /**
     * Verifies that the given list of parameters is positive numeric values in the WPCL Message Payload, otherwise throws Runtime
     * Exception if the any parameter is <code>null</code> or blank or not having numeric value or not positive.
     * @param message
     *        - as a {@link WorkflowMessage}
     * @param paramNames
     *        - as {@link String} Parameter Names
     */
    public static void validateIfNegative(WorkflowMessage message,
                                          String ... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                // Unboxing a missing or blank parameter throws NullPointerException rather than
                // the RuntimeException below; zero passes because only values below 0 are
                // rejected.
                long value = getLongValue(message, paramName);
                if (value < 0) {
                    throw new RuntimeException("Parameter " + paramName + " must be positive numeric values. ");
                }
            }
        }
    }

    /**
     * Returns the initialized title manager.
     */
    public static ITitleManager getTitleManager() {
        ITitleManager tm = null;
        try {
            // Only RuntimeExceptions from the lookup are converted; the original cause is not kept
            // in the thrown exception.
            tm = (ITitleManager)InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE);
        } catch (final RuntimeException ex) {
            String msg = "Failed to lookup the Title Manager service(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
        return tm;
    }

    /**
     * Returns the site title manager.
     */
    public static ISiteTitleManager getSiteTitleManager() {
        return HandlerUtil.getSiteTitleManager();
    }

    /**
     * Create a title action source for the given workorder, it contains the WP workflow process ID and the WPCl message ID.
     * @param message
     *        - as a {@link WorkflowMessage}
     * @return a {@link ITitleActionSource} which has the combination of process ID and message ID as a source ID.
     */
    public static ITitleActionSource getActionSource(WorkflowMessage message) {
        IMessageKey origin = message.getOrigin();
        String processId = origin != null ? origin.toString() : null;
        // A blank origin string is rejected the same as a missing origin.
        if (processId == null || processId.trim().length() == 0) {
            throw new RuntimeException("Failed to get the workflow process ID from the WPCL message.");
        }
        // Source id has the form "<processId>|<messageKey>", e.g. "77|123" for process 77 and
        // message key 123.
        String sourceId = processId + "|" + message.getKey().toString();
        return new TitleActionSource(COMPONENT_NAME, ENTITY_NAME, sourceId);
    }

    /**
     * If the given title is not site copy/child title then throws {@link RuntimeException}.<br>
     * @param title - as a {@link Title}
     */
    public static void validateIfSiteCopy(Title title) {
        // Site copies are titles with isCopy true; master titles are rejected here.
        if (!title.isCopy()) {
            throw new RuntimeException("Title [" + title.getId() + "] is not a site copy");
        }
    }

    /**
     * If the given title is site copy/child title then throws {@link RuntimeException}.<br>
     * @param title - as a {@link Title}
     */
    public static void validateIfMasterCopy(Title title) {
        if (title.isCopy()) {
            throw new RuntimeException("Title [" + title.getId() + "] is a site copy");
        }
    }
    
    /**
     * Determines whether titles content class for which offer is created is valid or not.
     * @param titleId - as a {@link Long}
     */
    public static boolean isValidContentClassForOffer(Long titleId) {
    	boolean isValidCC = false;
    	// The title is assumed non-null; its content class id drives the check.
    	Title title = HandlerUtil.getTitle(titleId);
    	IContentClassService ccService = HandlerUtil.getContentClassService();
    	ContentClass titleContentClass = null;
        try {
			titleContentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			// The persistence exception is not attached as the cause.
			throw new IllegalArgumentException("Failed to get contentclass");
		}
        //Only packages are supported.
       
        if(titleContentClass.getType() == ContentClass.Type.Package){
        	isValidCC = true;
        }
        return isValidCC;
    }    
}
