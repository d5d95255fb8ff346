/*
 * Answers a workflow message with the current status of one title. generateResponse requires a
 * titleId in the incoming message, reads it as a long, and loads the title through the inherited
 * getTitle. It then builds an acknowledgement of the same message and adds the status's enum name
 * under the key "status".
 */
package com.ericsson.cms.devices.content.properties;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * RequestReplyDispatcher for getting the title status
 */

public class GetTitleStatusMessageDispatcher extends ContentMessageDispatcher {
	/** parameter for title id */
	private static final String TITLE_ID = "titleId";
	/** parameter for status */
	private static final String TITLE_STATUS = "status";

	/**
	 * Constructor
	 * 
	 * @param conf
	 *            the dispatcher configuration
	 * @param destination
	 *            the outgoing destination
	 */
	public GetTitleStatusMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}
	
	@Transactional
	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage m) {
		// The presence check on titleId runs before the value is parsed into a long.
		Util.validateRequired(m, TITLE_ID);
		final long titleId = Util.getLongValue(m, TITLE_ID);
		Title title = getTitle(titleId);
		// The reply is built from the incoming message and then extended with the status.
		WorkflowMessage workflowMessage = WorkflowMessageFactory.createAckMessage(m);
		// name() gives the enum constant's declared name, so the reply carries a plain string
		// rather than the enum object.
		workflowMessage.putValue(TITLE_STATUS, title.getStatus().name());
		return workflowMessage;
	}
}
