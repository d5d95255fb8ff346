/*
 * Checks that mfTitleId and offerType are both present in the workflow message, then hands it to
 * the shared offer dispatcher, which receives the template "/v3/titles/%s/offers" at construction.
 * Both checks run outside any try block, so a failed check propagates straight out of
 * performOperation.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class CreateTitleOfferMessageDispatcher extends AbstractMediaFirstOfferMessageDispatcher {

    public CreateTitleOfferMessageDispatcher() {
    }

    public CreateTitleOfferMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination, "/v3/titles/%s/offers");
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        Util.validateRequired(workflowMessage, new String[] { "mfTitleId" });
        Util.validateRequired(workflowMessage, new String[] { "offerType" });
        
        return super.performOperation(workflowMessage);
    }

}
