package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Retires a title by id and answers with a plain ack; failures surface only as exceptions.
 */
public class RetireTitleMessageDispatcher extends AbstractMessageHandler {

  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
      throws Exception {

    // Verify valid title Id provided in message
    this.validateRequired(request, "titleId");
    long titleId = Util.getLongValue(request, "titleId");

    // Call title manager to retire the specified title
    ITitleManager titleManager = HandlerUtil.getTitleManager();
    // Throws exception if title is not found
    titleManager.verifyTitleExists(titleId);

    try {
      // Any failure from retire is rethrown with the title id in the text, so the caller sees
      // which title failed.
      titleManager.retire(titleId, HandlerUtil.getActionSource(request));
    } catch (Exception e) {
      throw new RuntimeException("Failed to retire title[" +
           titleId + "], error: " + e.getLocalizedMessage(), e);
    }

    // Return simple ack, we throw exceptions upon errors
    return WorkflowMessageFactory.createAckMessage(request);
  }

}
