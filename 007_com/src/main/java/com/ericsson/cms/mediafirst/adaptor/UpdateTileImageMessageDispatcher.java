/*
 * Handles an image update for a title. It requires the title id, image type and image path, trims
 * each, and passes them to the REST client's updateTitleImage, mapping the result to an ack or
 * nack. This class does not check the image type against the png and jpeg constants.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Receive Message from WFS and update the tile image
 */
public class UpdateTileImageMessageDispatcher extends AbstractMediaFirstMessageDispatcher
{
    private static final Logger logger = Logger.getLogger(UpdateTileImageMessageDispatcher.class);

    public UpdateTileImageMessageDispatcher()
    {
        super();
    }

    public UpdateTileImageMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage)
    {
        try
        {
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID,
                                  MediaFirstWfsMessageConstant.IMAGE_TYPE, MediaFirstWfsMessageConstant.IMAGE_PATH);
            String titleId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.TITLE_ID);
            String imageType = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.IMAGE_TYPE);
            String imagePath = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.IMAGE_PATH);

            // Any exception, whether from validation, client creation or the update call, is
            // caught below and turned into a nack carrying its localized message.
            return buildResponse(workflowMessage, getMediaFirstRestClient().updateTitleImage(titleId, imageType,
                    imagePath));
        }
        catch (Exception e)
        {
            String nackMsg = "Fail to update image for title. ";
            logger.warn(nackMsg, e);
            return generateNackMessage(workflowMessage, e.getLocalizedMessage());
        }
    }
}
