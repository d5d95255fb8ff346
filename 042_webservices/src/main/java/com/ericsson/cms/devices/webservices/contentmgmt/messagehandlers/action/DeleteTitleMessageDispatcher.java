/*
 * Deletes one title named by the titleId request parameter inside a transaction, refuses titles
 * flagged as copies, and answers with an acknowledgement built from the request.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 *
 * The supported parameters for this call are: titleId (Required)
 *
 */
public class DeleteTitleMessageDispatcher extends AbstractMessageHandler {

    /* (non-Javadoc)
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com.sysavio.workflow.message.WorkflowMessage, com.sysavio.workflow.message.WorkflowMessage)
     */
    @Transactional
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        // Runs first, so a request with no titleId fails before any title-manager call is made.
        validateRequired(request, "titleId");

        final Long titleId = Util.getLongValue(request, "titleId");
        final ITitleManager service = HandlerUtil.getTitleManager();
        // verify title exists first
        service.verifyTitleExists(titleId);

        // check if this title is SitePublished asset.
        final Title title = service.get(titleId);
        // A copy is refused with a RuntimeException carrying error code 01CM05, so nothing is
        // deleted.
        if (title.isCopy()) {
            String msg = "Failed to delete title[" + titleId + "], error: 01CM05 cannot be used to delete site title.";
            throw new RuntimeException(msg);
        }
        // Any failure from delete is rethrown as a RuntimeException whose message names the title
        // id and keeps the original exception as its cause.
        try {
            service.delete(titleId);
        } catch (Exception e) {
            String msg = "Failed to delete title[" + titleId + "], error: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }
        // The response argument is discarded; a fresh acknowledgement tied to the request is
        // returned.
        response = WorkflowMessageFactory.createAckMessage(request);
        return response;
    }
}
