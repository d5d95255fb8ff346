/*
 * Expires one offer of a MediaFirst package. Both mfPackageId and offerId are required and read
 * trimmed, then passed together to the client's expirePackageOffer. The result becomes the reply
 * through buildResponse.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class ExpirePackageOfferMessageDispatcher extends AbstractMediaFirstMessageDispatcher  {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ExpirePackageOfferMessageDispatcher.class));

    public ExpirePackageOfferMessageDispatcher() {
        super();
    }

    public ExpirePackageOfferMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // Both checks run before either value is read or the client is fetched.
            Util.validateRequired(workflowMessage, "mfPackageId");
            Util.validateRequired(workflowMessage, "offerId");
            
            String mfPackageId = Util.getStringValueTrimmed(workflowMessage, "mfPackageId");
            String offerId = Util.getStringValueTrimmed(workflowMessage, "offerId");
            
            // The package id is the first argument and the offer id the second; swapping them
            // would expire against the wrong ids.
            return buildResponse(workflowMessage, getMediaFirstRestClient().expirePackageOffer(mfPackageId, offerId));
        } catch (Exception ex) {
            // No separator comes before the appended cause message, and the failure is rethrown as
            // MediaFirstRunTimeException.
            String nackMsg = "Error occurs when expiring package offer" + ex.getMessage();
            logger.error(nackMsg, ex);
            throw new MediaFirstRunTimeException(nackMsg, ex);
        }        
    }
}
