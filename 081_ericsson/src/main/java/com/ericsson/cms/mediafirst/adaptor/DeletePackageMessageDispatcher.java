/*
 * Deletes the MediaFirst package whose id arrives in mfPackageId. It uses the client's
 * package-specific deletePackage rather than the path-based delete, and returns the reply that
 * buildResponse builds from the client's result.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DeletePackageMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeletePackageMessageDispatcher.class));

    public DeletePackageMessageDispatcher() {
        super();
    }

    public DeletePackageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // The check runs inside the try, so anything it throws is wrapped the same way as a
            // client failure.
            Util.validateRequired(workflowMessage, "mfPackageId");
            String packageId = Util.getStringValueTrimmed(workflowMessage, "mfPackageId");
            return buildResponse(workflowMessage, getMediaFirstRestClient().deletePackage(packageId));
        } catch (Exception ex) {
            String nackMsg = "An error occurs during Package deletion."+ ex.getMessage();
            logger.error(nackMsg, ex);
            // Failures surface here as a plain RuntimeException, not a MediaFirstRunTimeException,
            // so handlers that catch only the latter will not see them.
            throw new RuntimeException(nackMsg, ex);
        }        
    }
}
