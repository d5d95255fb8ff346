/*
 * Links a title to a license through the CM license service. generateResponse requires licenseId
 * and titleId, parses both as longs and calls associateTitle. It acks when a license comes back,
 * and nacks with an error-message when the result is null or a number is invalid; other failures
 * are turned into nacks by CMDispatcher.send.
 */
package com.ericsson.cms.devices.contractmanager.autoassociate;

import com.ericsson.cms.devices.contractmanager.CMDispatcher;
import com.ericsson.ejb.License;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseProxyService;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class AssociateTitleToLicenseDispatcher extends CMDispatcher {

    /**
     * JNDI name of the license manager, looked up again on each request.
     */
    private static final String LICENSE_MANAGER_SERVICE = "cms/CMLicenseManager/local";

    public static final String LICENSE_ID = "licenseId";
    public static final String TITLE_ID = "titleId";

    public AssociateTitleToLicenseDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage workflowMessage) throws ContractManagerValidationException {

        WorkflowMessage response = null;

        validateRequiredParameters(workflowMessage, LICENSE_ID, TITLE_ID);

        Long titleId = null;
        Long licenseId = null;

        // Title id is parsed before license id, and the catch block relies on that order to tell
        // which one failed: with titleId "12" and licenseId "x1", titleId is already 12 and
        // licenseId is still null, so the message names licenseId.
        try {
            titleId = Long.parseLong(getTrimmedStringValue(workflowMessage, TITLE_ID));
            licenseId = Long.parseLong(getTrimmedStringValue(workflowMessage, LICENSE_ID));
        } catch (NumberFormatException e) {
            response = WorkflowMessageFactory.createNackMessage(workflowMessage);
            if (titleId == null) {
                response.putValue("error-message", "NumberFormatException: The value "
                        + getTrimmedStringValue(workflowMessage, TITLE_ID) + " is not valid for field " + TITLE_ID + ".");
            } else if (licenseId == null) {
                response.putValue("error-message", "NumberFormatException: The value "
                        + getTrimmedStringValue(workflowMessage, LICENSE_ID) + " is not valid for field " + LICENSE_ID + ".");
            }
            return response;
        }

        // The service takes the license id first and the title id second.
        License license = getService().associateTitle(licenseId, titleId);

        if (license != null) {
            response = WorkflowMessageFactory.createAckMessage(workflowMessage);
        } else {
            response = WorkflowMessageFactory.createNackMessage(workflowMessage);
            response.putValue("error-message", "No Contract/License could be associated with the Title.");
        }
        return response;
    }

    /**
     * A NamingException becomes a RuntimeException naming the JNDI entry, which send reports as a
     * nack.
     */
    private ICMLicenseProxyService getService() {
        ICMLicenseProxyService service;
        try {
            service = (ICMLicenseProxyService) InitialContext.doLookup(LICENSE_MANAGER_SERVICE);
        } catch (NamingException e) {

            String msg = "Failed to lookup the Contract Manager service(" + LICENSE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }

        return service;
    }
}
