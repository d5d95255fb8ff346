/*
 * Exports one title's ECMF document to a file in answer to a workflow message. It first checks
 * that titleId and outputFilePath are present, then loads the title by id, asks the title manager
 * for the document, writes it to the trimmed path and replies with an acknowledgement of the
 * request.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;

import org.w3c.dom.Document;

public class GetTitleMessageDispatcher extends AbstractMessageHandler {

    private static final String FILE_PATH = "outputFilePath";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

        validateRequired(message, "titleId", FILE_PATH);
        long titleId = Util.getLongValue(message, "titleId");
        String outputFilePath = Util.getStringValueTrimmed(message, FILE_PATH);

        Title title = HandlerUtil.getTitle(titleId);
        Document document = HandlerUtil.getTitleManager().getECMFDocument(title);
        XmlUtils.saveXMLDocument(document, new File(outputFilePath));
        // The response passed in is ignored and an ack built from the request is returned in its
        // place.
        response = WorkflowMessageFactory.createAckMessage(message);

        return response;
    }

}
