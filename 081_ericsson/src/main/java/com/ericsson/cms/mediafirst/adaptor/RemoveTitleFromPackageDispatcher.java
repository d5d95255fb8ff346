/*
 * Removes a title from a package: the trimmed package and title ids are read from the workflow
 * message and passed to the REST client's removeTitleFromPackage call, and buildResponse turns its
 * reply into the outgoing message.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Removes title from package.
 *
 */
public class RemoveTitleFromPackageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(RemoveTitleFromPackageDispatcher.class));

    public RemoveTitleFromPackageDispatcher() {
    }

    public RemoveTitleFromPackageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        // Both ids start empty and are declared outside the try so the error text can show
        // whichever ids were read before the failure; a failure during validation reports both as
        // empty.
        String mfTitleId = "";
        String mfPackageId = "";
        try {
            Util.validateRequired(workflowMessage, new String[] { "mfPackageId", "mfTitleId" });
            mfPackageId = Util.getStringValueTrimmed(workflowMessage, "mfPackageId");
            mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
            return buildResponse(workflowMessage,
                    getMediaFirstRestClient().removeTitleFromPackage(mfPackageId, mfTitleId));
        } catch (Exception e) {
            String nackMsg = "An error occurs during the removal of the Title(titleId = \"" + mfTitleId + "\")"
                    + " from package(packageId = \"" + mfPackageId + "\")" + e.getLocalizedMessage();
            logger.error(nackMsg, e);
            // Only the message text is passed on; the caught exception is logged above with its
            // stack trace but is not attached as the cause.
            throw new MediaFirstRunTimeException(nackMsg);
        }
    }
}
