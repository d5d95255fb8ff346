/*
 * Handles a create-title request. It checks that the template id and metadata path are present,
 * reads the metadata from that path, asks MediaFirst to create a title from the template, and
 * returns the result as an ack or nack. Any exception, including a missing field, becomes a nack
 * carrying its localized message.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.util.FileUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Receive Message from WFS and create Ingest Tile
 */
public class CreateIngestTileMessageDispatcher extends AbstractMediaFirstMessageDispatcher
{
    private static final Logger logger = Logger.getLogger(CreateIngestTileMessageDispatcher.class);

    public CreateIngestTileMessageDispatcher()
    {
        super();
    }

    public CreateIngestTileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage)
    {
        try
        {
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.TEMPLATE_ID,
                                  MediaFirstWfsMessageConstant.METADATA_PATH);
            String templateId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.TEMPLATE_ID);
            String metadataPath =
                    Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.METADATA_PATH);

            // The timestamp in milliseconds is taken before the REST call. It is added to the
            // reply whether buildResponse produced an ack or a nack from a false result.
            String createTime = String.valueOf(System.currentTimeMillis());
            WorkflowMessage  ackMsg = buildResponse(workflowMessage, getMediaFirstRestClient().createTitle(templateId,
                    FileUtil.readMetadata(metadataPath)));
            ackMsg.putValue(MediaFirstWfsMessageConstant.CREATE_TIME, createTime);
            return ackMsg;
        }
        catch (Exception e)
        {
            String nackMsg = "Error occurs when to create Ingest Title";
            logger.warn(nackMsg, e);
            return generateNackMessage(workflowMessage, e.getLocalizedMessage());
        }
    }
}
