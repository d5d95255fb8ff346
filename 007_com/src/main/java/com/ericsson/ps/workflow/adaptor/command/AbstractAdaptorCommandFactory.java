package com.ericsson.ps.workflow.adaptor.command;

import com.ericsson.ps.workflow.adaptor.AbstractPSAdaptor;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * This class serves as a factory for commands to be executed by
 * {@link AbstractPSAdaptor}. This class can be extended as per adaptor
 * requirement and base interfaces {@link IAdaptorCommand} can be implemented
 * or extended to provide new commands.
 */
public abstract class AbstractAdaptorCommandFactory {
	/**
	 * Resolves a command for each message. Subclasses map the message UID to a concrete
	 * IAdaptorCommand and should throw AdaptorException when none fits; the executor turns that
	 * exception into a NACK.
	 */
	private static final Logger logger = Logger.getLogger(AbstractAdaptorCommandFactory.class);

	private AbstractPSAdaptor adaptor;

	/**
	 * Constructor
	 * 
	 * @param adaptor
	 *            PS adaptor instance.
	 */
	protected AbstractAdaptorCommandFactory(AbstractPSAdaptor adaptor) {
		// The adaptor reference gives commands access to its property file through
		// getAdaptorProperty.
		this.adaptor = adaptor;
	}

	/**
	 * Get value of a property from adaptor configuration.
	 * 
	 * @param key
	 * @return value of a give property key.
	 */
	public String getAdaptorProperty(String key) {
		// Returns null when the adaptor has no property file, or before the adaptor's init has
		// loaded it.
		return adaptor.getAdaptorProperty(key);
	}

	/**
	 * This is a factory method to identify command for a give message. So based
	 * on the message, they will create a command. This method also extracts
	 * message UID and provides to abstract method of another similar signature
	 * which has to be implemented by class extending this class.
	 * 
	 * 
	 * @param url
	 *            Destination to be used to send command.
	 * @param message
	 *            Command message.
	 * @return IAdaptorCommand instance.
	 * @throws AdaptorException
	 *             Exception thrown when command is not found.
	 */
	public IAdaptorCommand getCommand(String url, WorkflowMessage message) throws AdaptorException {
		// Assumes the message has a UID. A null UID object throws NullPointerException here,
		// outside the NACK handling in the executor.
		String messageUID = message.getMessageUID().getUID();
		logger.debug("Identifying command for message UID:" + messageUID);
		return getCommand(url, messageUID, message);
	}

	/**
	 * Find command instance for a given message UID or for whole message.Any
	 * sub class can provide command factory implementation 
	 * 
	 * @param url
	 *            destination to which message will be sent.
	 * @param messageUID
	 *            UID of message for which command is being searched.
	 * @param message
	 *            Command message whose response will be filled in the command
	 *            response.
	 * @return IAdaptorCommand instance.
	 * @throws AdaptorException
	 *             Exception for failure to identify command
	 */
	public abstract IAdaptorCommand getCommand(String url, String messageUID,
			WorkflowMessage message) throws AdaptorException;
}
