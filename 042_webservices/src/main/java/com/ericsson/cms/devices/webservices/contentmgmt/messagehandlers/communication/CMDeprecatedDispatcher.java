/*
 * Abstract base for message handlers that runs the inherited message handling and then adds a
 * notice to the response naming the message that should be used instead. Subclasses pass the
 * replacement UID and message name to the constructor, and handleMessage writes the notice after
 * the superclass has built the response.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * 
 * This class allows easy creation of deprecated message dispatchers.
 *
 */
@Deprecated
public abstract class CMDeprecatedDispatcher extends AbstractMessageHandler {

	/**
	 * Response key under which the notice text is stored.
	 */
	protected static final String DEPRECATION_MESSAGE = "_message_";
	
	protected final String replacementUID;
	protected final String replacementMessageName;
	
	public CMDeprecatedDispatcher(String replacementUID, String replacementMessageName)
	{
		this.replacementUID = replacementUID;
		this.replacementMessageName = replacementMessageName;
		
	}
    
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage request) 
	{
		// The notice is written only after the superclass returns, so a null response here would
		// make putValue throw a NullPointerException.
		WorkflowMessage response = super.handleMessage(request);
		writeDeprecationMessage(response, this.replacementUID, this.replacementMessageName);
		return response;
	}
	
	protected void writeDeprecationMessage(WorkflowMessage response, String replacementUID, String replacementMessageName)
	{
		// For example, "01CM23" and "Get Title Metadata" give "This message has been deprecated,
		// please replace with 01CM23 - Get Title Metadata"; a null argument is appended as the
		// text "null".
		String message = new StringBuilder("This message has been deprecated, please replace with ")
				.append(replacementUID).append(" - ").append(replacementMessageName).toString();
		writeDeprecationMessage(response,message);
	}
	
	protected void writeDeprecationMessage(WorkflowMessage response, String message)
	{
		response.putValue(DEPRECATION_MESSAGE, message);
	}
	
}
