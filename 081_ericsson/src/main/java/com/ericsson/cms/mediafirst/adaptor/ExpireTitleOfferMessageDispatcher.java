/*
 * Expires one offer on a MediaFirst title. The required mfTitleId and offerId fields are read
 * trimmed and sent to the client's expireTitleOffer, and buildResponse folds its result into the
 * reply.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class ExpireTitleOfferMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ExpireTitleOfferMessageDispatcher.class));
    

    public ExpireTitleOfferMessageDispatcher() {
        super();
    }

    public ExpireTitleOfferMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // Both ids are checked before either is read, so the client is called only after both
            // checks return.
            Util.validateRequired(workflowMessage, "mfTitleId");
            Util.validateRequired(workflowMessage, "offerId");
            
            String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
            String offerId = Util.getStringValueTrimmed(workflowMessage, "offerId");
            
            return buildResponse(workflowMessage, getMediaFirstRestClient().expireTitleOffer(mfTitleId, offerId));
        } catch (Exception ex) {
            String nackMsg = "An error occurs during Offer expiration." + ex.getMessage();
            logger.error(nackMsg, ex);
            // Unlike the package-offer dispatcher, failures here become a plain RuntimeException,
            // which matters to callers that catch MediaFirstRunTimeException.
            throw new RuntimeException(nackMsg, ex);
        }        
    }
}
