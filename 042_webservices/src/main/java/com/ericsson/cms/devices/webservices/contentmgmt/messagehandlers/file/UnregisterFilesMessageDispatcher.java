package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Unregister Files from a title.
 * This dispatcher will remove all of the files currently registered to a 
 * title asset. This is functionally equivalent to removing the assets 
 * individually (unregister file)
 * 
 * <ul>
 *      <li>titleId</li>
 *      <li>sourceComponentName</li>
 *      <li>sourceEntityName</li>
 *      <li>sourceId</li>
 * </ul>
 * 
 * Returns an acknowledgement message carrying a deprecation notice.
 * 
 * @deprecated replacement message is 01CM77 - Unregister All Asset Files 
 */
@Deprecated
public class UnregisterFilesMessageDispatcher extends UnregisterAllFilesMessageDispatcher {

	/**
	 * These source fields are required here on top of titleId, which the parent class still
	 * validates.
	 */
	private static final String COMPONENT_NAME = "sourceComponentName";
	private static final String ENTITY_NAME 	= "sourceEntityName";
	private static final String SOURCE_ID 		= "sourceId";
	/**
	 * Deprecation Message components
	 */
	private static final String REPLACEMENT_UID = "01CM77";
	private static final String REPLACEMENT_MESSAGE_NAME = "Unregister All Asset Files";
	/**
	 * Response key under which the deprecation notice is returned to the caller.
	 */
	private static final String DEPRECATION_MESSAGE = "_message_";
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) {
		// The parent runs the full handling first; the notice is then added to whatever response
		// comes back.
		WorkflowMessage response = super.handleMessage(message);
		
		writeDeprecationMessage(response);
		
		return response;
	}
	
	public UnregisterFilesMessageDispatcher() {}
	
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		
		
		// Checked before delegating, so a message missing any source field fails before any file
		// is removed.
		Util.validateRequired(message, new String[] { COMPONENT_NAME, ENTITY_NAME, SOURCE_ID });
		
		response = super.performOperation(message, response);
		
		return response;
	}
	
	/**
	 * Builds the title action source from the source fields of the message.
	 * @param message
	 * @return the action source
	 */
	protected ITitleActionSource getActionSource(WorkflowMessage message) {
		// The three values are required by performOperation, so they are present here; they are
		// trimmed before use.
		String component = Util.getStringValueTrimmed(message, COMPONENT_NAME);
		String entity = Util.getStringValueTrimmed(message, ENTITY_NAME);
		String sourceId = Util.getStringValueTrimmed(message, SOURCE_ID);
		return new TitleActionSource(component, entity, sourceId);
	}
	
	/**
	 * Writes the deprecation message to the returned workflow message.
	 * @param msg
	 */
	private void writeDeprecationMessage(WorkflowMessage msg) {
		// Example text: "This message has been deprecated, please replace with 01CM77 - Unregister
		// All Asset Files".
		String deprecation_message = new StringBuilder("This message has been deprecated, ")
				.append("please replace with ").append(REPLACEMENT_UID).append(" - ")
				.append(REPLACEMENT_MESSAGE_NAME)
				.toString();
		msg.putValue(DEPRECATION_MESSAGE, deprecation_message);
	}
}
