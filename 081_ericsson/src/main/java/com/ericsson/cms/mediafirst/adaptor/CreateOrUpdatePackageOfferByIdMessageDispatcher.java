/*
 * Checks that mfPackageId and offerId are both present in the workflow message, then hands it to
 * the shared offer dispatcher, which receives the template "/v3/packages/%s/offers/%s" at
 * construction. Both checks run outside any try block, so a failed check propagates straight out
 * of performOperation.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class CreateOrUpdatePackageOfferByIdMessageDispatcher extends AbstractMediaFirstOfferMessageDispatcher {

    public CreateOrUpdatePackageOfferByIdMessageDispatcher() {
    }

    public CreateOrUpdatePackageOfferByIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination, "/v3/packages/%s/offers/%s");
    }
    
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        Util.validateRequired(workflowMessage, new String[] { "mfPackageId" });
        Util.validateRequired(workflowMessage, new String[] { "offerId" });

        return super.performOperation(workflowMessage);
    }

}
