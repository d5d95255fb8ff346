/*
 * Returns the latest revision number of a title's asset, read from the title found by the
 * request's titleId. When the title has no asset the reply carries 1 instead, so the key is always
 * present on the ack.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetTitleLatestRevisionDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String LATEST_REVISION = "latestRevision";
    /**
     * Value reported when the title has no asset to read a revision from.
     */
    private static final int INIT_LATEST_REVISION = 1;

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleLatestRevisionDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, TITLE_ID);
        long titleId = Util.getLongValue(request,TITLE_ID);
        logger.debug(String.format("Get Title LatestRevision for id [%s]",titleId));
        Title title = getTitle(titleId);
        WorkflowMessage workflowMessage = WorkflowMessageFactory.createAckMessage(request);
        // The asset is read again on the next line rather than kept in a local.
        if (title.getAsset() != null){
            workflowMessage.putValue(LATEST_REVISION,title.getAsset().getLatestRevisionNumber());
        }else {
            workflowMessage.putValue(LATEST_REVISION,INIT_LATEST_REVISION);
        }
        return workflowMessage;
    }
}
