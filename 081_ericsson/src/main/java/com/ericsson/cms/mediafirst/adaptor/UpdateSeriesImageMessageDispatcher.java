/*
 * Updates a series image. The series id, image type and image path are each required, read
 * trimmed, and passed in that order to the REST client's updateSeriesImage call, whose reply
 * buildResponse turns into the outgoing message. Any failure is logged and rethrown unchecked with
 * its cause.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UpdateSeriesImageMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    /**
     * Constant for Logger.
     */
    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(UpdateSeriesImageMessageDispatcher.class));

    /**
     * Default constructor of UpdateSeriesImageMessageDispatcher.
     */
    public UpdateSeriesImageMessageDispatcher() {
    }

    /**
     * Constructor of UpdateSeriesImageMessageDispatcher.
     */
    public UpdateSeriesImageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * send request to MediaFirst to update image of Series.
     */
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // Three separate checks run in order: series id, image type, image path. Whichever
            // throws first ends in the catch block, and the later checks do not run.
            Util.validateRequired(workflowMessage, new String[] { "mfSeriesId" });
            Util.validateRequired(workflowMessage, new String[] { "imageType" });
            Util.validateRequired(workflowMessage, new String[] { "imagePath" });
            String mfSeriesId = Util.getStringValueTrimmed(workflowMessage, "mfSeriesId");
            String imageType = Util.getStringValueTrimmed(workflowMessage, "imageType");
            String imagePath = Util.getStringValueTrimmed(workflowMessage, "imagePath");
            // Argument order matters: series id, then image type, then image path.
            return buildResponse(workflowMessage,
                    getMediaFirstRestClient().updateSeriesImage(mfSeriesId, imageType, imagePath));
        } catch (Exception e) {
            // The text ends with a space before the cause's message and is used both for the log
            // entry and for the rethrown exception.
            String nackMsg = "An error occurs during the updating image of series. " + e.getMessage();
            logger.error(nackMsg, e);
            throw new RuntimeException(nackMsg, e);
        }
    }
}
