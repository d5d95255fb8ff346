/*
 * Reads the optional 'messages' text, splits it into lines on the platform line separator, and
 * answers with an ack whose 'level' value is Error, Warning or Info when the first line starts
 * with that type name, or an empty string otherwise. performOperation hands off to a static
 * helper, and every outcome is built through generateAckResponse, so all responses have the same
 * shape.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Optional parameter: 'messages'. Answers with the level of the first message in 'level'.
 *
 */
public class ResolveValidationMessagesDispatcher extends ContentMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ResolveValidationMessagesDispatcher.class));
	private static final String PARAM_MESSAGES = "messages";
	private static final String PARAM_LEVEL = "level";

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		return doPerformOperation(this, message, response);
	}
	
	private WorkflowMessage generateAckResponse(WorkflowMessage message, String level) {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(PARAM_LEVEL, level);
		return response;
	}
	
	private static final WorkflowMessage doPerformOperation(ResolveValidationMessagesDispatcher localThis, WorkflowMessage message,
			WorkflowMessage aReposnse) {
		// defaultString turns a missing 'messages' value into "", so the split below always has a
		// string to work on.
		String messages = StringUtils.defaultString(Util.getStringValueTrimmed(message, PARAM_MESSAGES));
		logger.debug("Ready to resolve validation messages: " + messages);
		String ls = System.getProperty("line.separator");
		// An empty input splits into one empty element, not zero, so it matches no type below and
		// reaches the final branch with an empty level.
		String [] msgArr = messages.split(ls);
		if (msgArr == null || msgArr.length <= 0) {
			return localThis.generateAckResponse(message, "");
		}
		
		// Only the first line is checked, and the match is a case-sensitive prefix: "Warning: a"
		// then "Error: b" gives Warning, and "error: x" gives "".
		if (msgArr[0].startsWith(TitleValidationMessage.Type.Error.name())) {
			return localThis.generateAckResponse(message, TitleValidationMessage.Type.Error.name());
		}
		else if (msgArr[0].startsWith(TitleValidationMessage.Type.Warning.name())) {
			return localThis.generateAckResponse(message, TitleValidationMessage.Type.Warning.name());
		}
		else if (msgArr[0].startsWith(TitleValidationMessage.Type.Info.name())) {
			return localThis.generateAckResponse(message, TitleValidationMessage.Type.Info.name());
		}
		else {
			return localThis.generateAckResponse(message, "");
		}
	}
}
