package com.ericsson.ps.workflow.adaptor.command;

import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This class implements basic functionality for all adaptor commands. This is a base
 * class and should be extended to implement any other adaptor command.
 * 
 */
public abstract class AbstractAdaptorCommand implements IAdaptorCommand
{
	private static final Logger logger = Logger.getLogger(AbstractAdaptorCommand.class);
	
	protected String url;
	
	/**
	 * Constructor/
	 * 
	 * @param url Connection string for the destination.
	 */
	protected AbstractAdaptorCommand(String url)
	{
		this.url = url;
	}
	
	public String getURL()
	{
		return url;
	}
	
	/**
	 * Returns url from the command with out user name and password. Needed for
	 * logging and other updates.
	 * 
	 * @return URL without user name and password.
	 */
	protected String getURLWithoutUsernameAndPassword()
	{
		int indexOfDoubleSlash = url.indexOf("//");
		int indexOfAtSign = url.indexOf("@");
		String modifiedURL = url;
		if (indexOfDoubleSlash >= 0 && indexOfAtSign >= 0)
		{
			modifiedURL = url.substring(0, indexOfDoubleSlash) + "//"
					+ url.substring(indexOfAtSign + 1);
		}
		logger.debug("URL without user name and password:" + modifiedURL);
		return modifiedURL;
	}
	
	/**
	 * This is a hook method provided to fill any response parameters for a given command.
	 * For e.g. getEncodingStatus command will need to set the status value in the response
	 * parameter. This method allows any command to fill their own parametes.
	 * 
	 * @param responseMessage. WFS message where command can set response parameters.
	 */
	public void fillParametersInAckMessage(WorkflowMessage responseMessage)
	{
		// Clears the source on the ACK. Overriders that want the same behaviour should call super.
		responseMessage.setSource(null);		
	}
	
	/**
	 * This is a hook method provided to fill any response parameters for a given command. This
	 * is identical to fillParametersInAckMessage, except it is used in case of failure, this must
	 * be implemented by commands where they want to provide additional NACK parameters and avoid
	 * it in ACK messages.
	 * 
	 * By default no NACK parameters will be filled.
	 * 
	 * @param message
	 */
	public void fillParametersInNackMessage(WorkflowMessage message)
	{
		//no default implementation.
	}

	@Override
	public int getCommandType() {
		// Plain commands run once and are ACKed. Task update and internal subclasses override
		// this.
		return DEFAULT_COMMAND_TYPE;
	}
}
