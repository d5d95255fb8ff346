/*
 * Removes a title's association by passing the parsed title id to the assets manager's
 * disAssociateAsset. A missing or non-numeric titleId yields a nack. Otherwise the reply is an
 * ack, since the call returns nothing to check, and any exception it throws reaches
 * CMDispatcher.send, which returns a nack instead.
 */
package com.ericsson.cms.devices.contractmanager.autoassociate;

import com.ericsson.cms.devices.contractmanager.CMDispatcher;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ISmAssetsManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DisassociateTitleFromLicenseDispatcher extends CMDispatcher {

    /**
     * JNDI name of the assets manager, looked up on each request.
     */
    private static final String ASSETS_MANAGER_SERVICE = "cms/SmAssetsManager/local";
    public static final String TITLE_ID = "titleId";

    public DisassociateTitleFromLicenseDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage workflowMessage) throws ContractManagerValidationException {

        WorkflowMessage response = null;

        validateRequiredParameters(workflowMessage, TITLE_ID);

        Long titleId = null;

        // " 7 " is trimmed and parses to 7, while "7.0" or a value past Long.MAX_VALUE fails and
        // is answered with the nack below.
        try {
            titleId = Long.parseLong(getTrimmedStringValue(workflowMessage, TITLE_ID));
        } catch (NumberFormatException e) {
            response = WorkflowMessageFactory.createNackMessage(workflowMessage);
            response.putValue("error-message", "NumberFormatException: The value "
                    + getTrimmedStringValue(workflowMessage, TITLE_ID) + " is not valid for field " + TITLE_ID + ".");

            return response;
        }

        ISmAssetsManager assetsManager = getService();
        assetsManager.disAssociateAsset(titleId);
        response = WorkflowMessageFactory.createAckMessage(workflowMessage);

        return response;
    }

    /**
     * A failed lookup becomes a RuntimeException naming the JNDI entry; send turns it into a nack.
     */
    private ISmAssetsManager getService() {
        ISmAssetsManager service;
        try {
            service = (ISmAssetsManager) InitialContext.doLookup(ASSETS_MANAGER_SERVICE);
        } catch (NamingException e) {
            String msg = "Failed to lookup the Contract Manager service(" + ASSETS_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }

        return service;
    }
}
