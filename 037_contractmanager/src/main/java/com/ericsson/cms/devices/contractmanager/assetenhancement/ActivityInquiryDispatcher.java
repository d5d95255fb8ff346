/*
 * Answers whether one asset-enhancement activity is required for a title under its contract.
 * generateResponse checks parameters, parses the title id and resolves the activity name. It then
 * fetches the title's license details from a JNDI service and reads the flag matching that
 * activity, replying with an ack that carries activityRequired as "true" or "false". Errors end as
 * nacks with an error-message, either built here or built by CMDispatcher.send from a thrown
 * exception.
 */
package com.ericsson.cms.devices.contractmanager.assetenhancement;

import com.ericsson.cms.devices.contractmanager.CMDispatcher;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ILicenseDetailsProxyService;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ActivityInquiryDispatcher extends CMDispatcher {

    /**
     * JNDI name of the license details service, looked up again on every request.
     */
    private static final String CONTRACT_MANAGER_SERVICE = "cms/LicenseDetailsManager/local";

    public static final String ACTIVITY_NAME = "activityName";
    public static final String ACTIVITY_REQUIRED = "activityRequired";
    public static final String DELIVERY_LOCATION = "deliveryLocation";
    public static final String DEVICE = "device";
    public static final String PLATFORM = "platform";
    public static final String PROVIDER_ID = "providerId";
    public static final String TITLE_ID = "titleId";

    public ActivityInquiryDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage workflowMessage) throws ContractManagerValidationException {

        WorkflowMessage response = null;

        // If any of these four is missing or only whitespace, validateRequiredParameters throws
        // IllegalArgumentException, which CMDispatcher.send catches and returns as a nack carrying
        // the exception's message; platform and device are not checked.
        validateRequiredParameters(workflowMessage, PROVIDER_ID, TITLE_ID, DELIVERY_LOCATION, ACTIVITY_NAME);

        Long titleId;
        // A bad title id gets its own nack here rather than an exception: "12a" or a value past
        // Long.MAX_VALUE fails parseLong, while " 42 " has already been trimmed and parses to 42.
        try {
            titleId = Long.parseLong(getTrimmedStringValue(workflowMessage, TITLE_ID));
        } catch (NumberFormatException e) {
            response = WorkflowMessageFactory.createNackMessage(workflowMessage);
            response.putValue("error-message", "NumberFormatException: The value "
                    + getTrimmedStringValue(workflowMessage, TITLE_ID) + " is not valid for field " + TITLE_ID + ".");
            return response;
        }

        // The activity name must match a constant name exactly, case included, so "WaterMarking"
        // resolves but "watermarking" throws IllegalArgumentException and becomes a nack in send.
        ActivityName activity = validateActivityName(getTrimmedStringValue(workflowMessage, ACTIVITY_NAME));

        String provider = getTrimmedStringValue(workflowMessage, PROVIDER_ID);
        String deliveryLocation = getTrimmedStringValue(workflowMessage, DELIVERY_LOCATION);
        // Platform and device are optional; a missing or blank value reaches the service as null.
        String platform = getTrimmedStringValue(workflowMessage, PLATFORM);
        String device = getTrimmedStringValue(workflowMessage, DEVICE);

        LicenseDetails details = getService().findAEDetailsForTitle(provider, titleId, deliveryLocation, platform, device);

        // No details for this provider, title, location, platform and device combination is
        // reported as a nack rather than as "false".
        if (details == null) {
            response = WorkflowMessageFactory.createNackMessage(workflowMessage);
            response.putValue("error-message" , "No Contract/License associated with the Title currently.");
        } else {
            boolean activityRequired = false;
            // All seven ActivityName constants have a case; a constant without one would leave
            // activityRequired false.
            switch (activity) {
                case WaterMarking:
                    activityRequired = details.getAeWatermarking();
                    break;
                case FingerPrinting:
                    activityRequired = details.getAeFingerprinting();
                    break;
                case Transcoding:
                    activityRequired = details.getAeTranscoding();
                    break;
                case AdRemoval:
                    activityRequired = details.getAeAdRemoval();
                    break;
                case ContentEdit:
                    activityRequired = details.getAeContentEdit();
                    break;
                case QualityCheck:
                    activityRequired = details.getAeQualityCheck();
                    break;
                case ContentSecurity:
                    activityRequired = details.getAeContentSecurity();
                    break;
            }
            response = WorkflowMessageFactory.createAckMessage(workflowMessage);
            response.putValue(ACTIVITY_REQUIRED, activityRequired ? "true" : "false");
        }

        return response;
    }

    /**
     * Resolves the name through ActivityName.valueOf; any failure there, including a null name, is
     * rethrown as IllegalArgumentException with a message naming the rejected value.
     */
    private ActivityName validateActivityName(String activityName) {
        ActivityName activity = null;
        String error = "The value ("+activityName+") specified for " + ACTIVITY_NAME + " was not found. Please check the spelling.";
        try {
            activity = ActivityName.valueOf(activityName);
        } catch (Exception e) {
            throw new IllegalArgumentException(error);
        }

        if (activity == null) {
            throw new IllegalArgumentException(error);
        }

        return activity;
    }

    /**
     * A NamingException becomes a RuntimeException naming the JNDI entry, which send reports as a
     * nack.
     */
    private ILicenseDetailsProxyService getService() {
        ILicenseDetailsProxyService service;
        try {
            service = (ILicenseDetailsProxyService) InitialContext.doLookup(CONTRACT_MANAGER_SERVICE);
        } catch (NamingException e) {

            String msg = "Failed to lookup the Contract Manager service(" + CONTRACT_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }

        return service;
    }
}
