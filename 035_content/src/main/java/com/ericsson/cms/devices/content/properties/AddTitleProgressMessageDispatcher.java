/*
 * Records a progress status for a title from a workflow message. titleId, status and success must
 * be present, and success must read as true or false, ignoring case. The title is then checked for
 * existence. The values, with the component, entity and id of the message's action source, go to
 * updateStatus on a new ProgressManager instance. An ack of the request is returned.
 */
package com.ericsson.cms.devices.content.properties;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class AddTitleProgressMessageDispatcher extends ContentMessageDispatcher {

	private static final String TITLE_ID = "titleId";
	
	private static final String SCHEDULE_ID = "scheduleId";
	private static final String STATUS = "status";
	private static final String VALUE = "value";
	private static final String SUCCESS = "success";

	public AddTitleProgressMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {

		super(conf, destination);
	}

	@Override
	@Transactional
	public WorkflowMessage generateResponse(WorkflowMessage message) {
		
		Util.validateRequired(message, new String[] {
				TITLE_ID,
				STATUS,
				SUCCESS });
		
		// The text is checked explicitly, so a value such as "yes" or "1" fails with a
		// RuntimeException before it reaches getBooleanValue.
		if (!"true".equalsIgnoreCase(Util.getStringValueTrimmed(message,
				SUCCESS))
				&& !"false".equalsIgnoreCase(Util.getStringValueTrimmed(
						message, SUCCESS))) {
			
			throw new RuntimeException("Parameter " + SUCCESS
					+ " does not have valid values. Expected true or false.");
		}
		
		long titleId = Util.getLongValue(message, TITLE_ID);
		
		// The title is verified before any progress is written, so the update never runs for a
		// title that fails this check.
		getTitleManager()
			.verifyTitleExists(titleId);
		
		ITitleActionSource source = getActionSource(message);
		
		// scheduleId and value are not in the required list; the schedule id passes through
		// Util.convertZeroOrLessToNull before it is handed on.
		ProgressManager
			.newInstance()
			.updateStatus(
					titleId, 
					Util.convertZeroOrLessToNull(Util.getLongValue(message, SCHEDULE_ID)),
					Util.getStringValueTrimmed(message, STATUS),
					Util.getStringValueTrimmed(message, VALUE),
					Util.getBooleanValue(message, SUCCESS),
					source.getComponentName(),
					source.getEntityName(),
					source.getID());
		
		return WorkflowMessageFactory.createAckMessage(message);
	}
}
