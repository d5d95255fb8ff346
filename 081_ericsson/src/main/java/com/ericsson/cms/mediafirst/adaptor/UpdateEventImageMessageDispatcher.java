/*
 * Updates an event's image. It requires the external id, image type and image path in the workflow
 * message, reads all three trimmed, and calls the REST client's updateImageByApiWithQueryParam
 * with the event image path template. buildResponse turns the client reply into the outgoing
 * message. Failures are logged and rethrown as MediaFirstRunTimeException with the cause attached.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UpdateEventImageMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    /**
     * Constant for Logger.
     */
    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(UpdateEventImageMessageDispatcher.class));

    /**
     * Create an Instance of UpdateEventImageMessageDispatcher.
     */
    public UpdateEventImageMessageDispatcher() {
        super();
    }

    /**
     * Create an Instance of UpdateEventImageMessageDispatcher.
     */
    public UpdateEventImageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * update Event Image on MediaFirst.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // All three parameters are checked in a single call before any of them is read.
            Util.validateRequired(workflowMessage, new String[] { "externalId", "imageType", "imagePath" });
            // The externalId parameter is held in titleId and fills the %s of the path, so e42
            // gives /v1/external/images/event/e42; the image type and path are passed as separate
            // arguments.
            String titleId = Util.getStringValueTrimmed(workflowMessage, "externalId");
            String imageType = Util.getStringValueTrimmed(workflowMessage, "imageType");
            String imagePath = Util.getStringValueTrimmed(workflowMessage, "imagePath");
            return buildResponse(workflowMessage, getMediaFirstRestClient().updateImageByApiWithQueryParam(
                    "/v1/external/images/event/%s", titleId, imageType, imagePath));
        } catch (Exception e) {
            // No space is placed between the fixed text and the cause's message.
            String nackMsg = "Failed to update the image for Event." + e.getMessage();
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }
    }

}
