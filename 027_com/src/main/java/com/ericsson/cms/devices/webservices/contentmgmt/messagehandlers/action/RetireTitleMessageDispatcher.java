/*
 * Handles a workflow request to retire one title. It checks that the titleId parameter is present
 * and reads it as a long. It then confirms through the title manager that the title exists and
 * retires it with the action source taken from the request. It answers with an acknowledgement
 * built from the request.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class RetireTitleMessageDispatcher extends AbstractMessageHandler {

	private final static String TITLE_ID = "titleId";
	
	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage requestMessage, final WorkflowMessage ackMessage) throws Exception {

        // Validate Request Message
        this.validateRequired(requestMessage, TITLE_ID);
        long titleId = Util.getLongValue(requestMessage, TITLE_ID);

        // Get and verify title exists
        ITitleManager titleManager = HandlerUtil.getTitleManager();
        titleManager.verifyTitleExists(titleId);
        
        // Retire Title
        try {
        	titleManager.retire(titleId, HandlerUtil.getActionSource(requestMessage));
        } catch (Exception e) {
        	// Any failure from the retire call is rethrown unchecked, with the title id in its
        	// text and the cause attached.
        	throw new RuntimeException("Failed to retire title[" + titleId + "], error: " + e.getLocalizedMessage(), e);
        }

        return WorkflowMessageFactory.createAckMessage(requestMessage);
	}

}
