/*
 * Runs adaptor commands for workflow messages and turns their outcome into an ACK or NACK reply.
 * The public executeCommand asks the factory for a command and dispatches on getCommandType:
 * default commands run once, internal workflow commands supply their own response, and any other
 * type is polled as a task update command until it reports 100 percent. Failures during execution
 * are caught on each path and become a NACK carrying an "error-message" value. The factory and
 * configuration are fixed at construction and used by every call.
 */
package com.ericsson.ps.workflow.adaptor.command;

import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.ICommandExecutor;

import org.apache.log4j.Logger;

/**
 * This class helps in executing a command which is returned by
 * {@link AbstractAdaptorCommandFactory#getCommand(String, WorkflowMessage)}
 * method. If the command is a task update command then this class also
 * loops through updating task completion status until command returns task
 * complete i.e. 100% completion.
 * 
 * 
 */
public class AdaptorExecutor {
	private static final Logger logger = Logger.getLogger(AdaptorExecutor.class);
	private AbstractAdaptorCommandFactory factory;
	/**
	 * Read only as a fallback source for the polling "delay" property.
	 */
	private IAdaptorConfiguration config;

	/**
	 * Constructor.
	 * 
	 * @param factory
	 *            AbstractAdaptorCommandFactory instance.
	 * @param config
	 *            Adaptor configuration instance.
	 */
	public AdaptorExecutor(AbstractAdaptorCommandFactory factory,
			IAdaptorConfiguration config) {
		this.factory = factory;
		this.config = config;
	}

	/**
	 * This method helps in executing command by first identifying a command
	 * using given factory and then executing it. IN case, factory does not find
	 * a command then it returns NACK
	 * 
	 * @param url
	 *            Connection String
	 * @param message
	 *            Message to be executed.
	 * @return Response workflow message.
	 */
	public WorkflowMessage executeCommand(String url, WorkflowMessage message) {
		WorkflowMessage responseMessage = null;
		String errorMessage = "";
		String messageUID = message.getMessageUID().getUID();
		try {
			// The factory throws AdaptorException when it has no command for the message, which
			// ends in the NACK below.
			IAdaptorCommand command = factory.getCommand(url, message);

			logger.debug("Executing command:" + messageUID);
			int type = command.getCommandType();
			// Types 1 and 3 have dedicated paths, and every other value is routed to the polling
			// path.
			if (type == IAdaptorCommand.DEFAULT_COMMAND_TYPE)
				responseMessage = executeCommand(command, url, message);
			else if (type == IAdaptorCommand.INTERNAL_WORKFLOW_COMMAND)
				responseMessage = executeInternalWorkflowCommand((IInternalWorkflowCommand) command, url, message);
			else
				responseMessage = loopTaskUpdateCommandUntilComplete(
					(IAdaptorTaskUpdateCommand) command, url, message);
		} catch (AdaptorException e) {
			errorMessage = e.getMessage();
			logger.error("Got exception while trying to execute command: "
					+ messageUID, e);
			// No command is known at this point, so the overload without one is used and no NACK
			// hook runs.
			responseMessage = createNackResponse(message, errorMessage);
		}
		return responseMessage;
	}

	/**
	 * This method implements a looping of a command execution, if it returns
	 * 0-100 completion. Once completed it creates commands and executes it
	 * using CommandExecutor of work flow.
	 * 
	 * @param command
	 * @param url
	 * @param message
	 * @return
	 */
	private WorkflowMessage loopTaskUpdateCommandUntilComplete(
			IAdaptorTaskUpdateCommand command, String url,
			WorkflowMessage message) {
		WorkflowMessage responseMessage = null;
		String errorMessage = "";
		String messageUID = message.getMessageUID().getUID();
		try {
			// The delay is resolved once, before the first poll, and reused between all polls.
			long delayValue = getDelayValue(message);
			WorkflowMessage.MessageType messageType = null;
			responseMessage = executeTaskUpdateCommand(command, url, message);

			messageType = responseMessage.getType();
			String percent = "0";
			// If the response carries no command, percent stays "0", and the loop then continues
			// only while the response is an ACK.
			if (responseMessage.getCommand() != null)
				percent = responseMessage.getCommand().getParameterValue(
						"percent");

			// Polling continues while percent is not "100" and the last response was an ACK, so a
			// NACK from a failed poll ends the loop. Prefixing "" turns a null percent into
			// "null", which keeps the loop going. For example, a poll reporting "40" loops again
			// and one reporting "100" stops.
			while (!("100".equals("" + percent))
					&& WorkflowMessage.MessageType.ack.equals(messageType)) {

				ICommandExecutor executor = ServiceRegistry
						.getDefault().lookup(ICommandExecutor.class);

				// Each intermediate task-update response is handed to the workflow command
				// executor before the sleep, and a non-ACK result aborts polling through the catch
				// below.
				WorkflowMessage wm = executor.execute(responseMessage);

				if (!(wm.getType().equals(WorkflowMessage.MessageType.ack))) {
					throw new Exception(
							"Error message returned from executor service.  Breaking out of loop.");
				}

				try {
					// Interruption restores the interrupt flag and stops polling.
					Thread.sleep(delayValue);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// The same command instance is executed again to obtain a fresh completion
				// percentage.
				responseMessage = executeTaskUpdateCommand(command, url, message);
				messageType = responseMessage.getType();
				if (responseMessage.getCommand() != null) {
					percent = responseMessage.getCommand().getParameterValue(
							"percent");
					logger
							.debug("Percentage completion for task provided by command "
									+ messageUID + " is:" + percent);
				}
			}
			// The final response, either 100 percent or a NACK from the last poll, is also passed
			// to the command executor before it is returned.
			ICommandExecutor executor = ServiceRegistry
					.getDefault().lookup(ICommandExecutor.class);
			executor.execute(responseMessage);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			logger.error("Got exception while trying to execute command:"
					+ messageUID, e);
			// Any failure here, including an interrupted sleep, replaces the response with a NACK
			// that the command can add parameters to.
			responseMessage = createNackResponse(message, command, errorMessage);
		}
		return responseMessage;
	}

	/**
	 * This method gets the delay value from the command message or adaptor
	 * configuration.
	 * 
	 * @param message
	 * @return Delay value in milli-seconds.
	 */
	private long getDelayValue(WorkflowMessage message) {
		// Resolves the delay from three sources in order. The message "delay" value in seconds
		// comes first, then the configuration "delay", then 5000 ms. For example, message "3"
		// gives 3000 ms, message "0" or "abc" with configuration "10" gives 10000 ms, and neither
		// usable gives 5000 ms.
		long delayValue = 0;
		String delay = message.getValue("delay");
		// A missing or blank value counts as unset and falls through to the configuration.
		if (delay != null && !delay.trim().equals("")) {
			try {
				int intDelay = Integer.valueOf(delay);
				if (intDelay > 0)
					delayValue = intDelay * 1000;
				else
					logger
							.error("Status verification delay value is provided as zero in the message");
			} catch (Exception e) {
				logger.error(
						"Unable to parse delay value. Using delay value from the message:"
								+ delay, e);
			}
		}

		// Reached whenever the message gave no positive value, whether it was absent, zero,
		// negative or unparsable.
		if (delayValue <= 0) {
			delay = config.getProperty("delay");
			if (delay != null) {
				try {
					int intDelay = Integer.parseInt(delay);
					if (intDelay > 0)
						delayValue = intDelay * 1000;
					else
						logger
								.error("Status verification delay value is provided as zero in the adaptor configuration.");

				} catch (Exception e) {
					logger
							.error(
									"Unable to parse delay value from adaptor configuration:"
											+ delay, e);
				}
			}
		}

		// Applies when both sources were missing, non-positive or unparsable.
		if (delayValue <= 0) {
			delayValue = 5000;
			logger.error("Using default delay:5000 milli-seconds");
		}
		return delayValue;
	}

	private WorkflowMessage executeCommand(IAdaptorCommand command, String url,
			WorkflowMessage message) {
		WorkflowMessage responseMessage = null;
		String errorMessage = "";
		String messageUID = message.getMessageUID().getUID();
		try {
			// The ACK is built before execute so the fill hook can add values to it, and an
			// exception replaces it with a NACK.
			responseMessage = WorkflowMessageFactory
					.createAckMessage(message);
			command.execute();
			command.fillParametersInAckMessage(responseMessage);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			logger
					.error("Got exception while trying to execute command:"
							+ messageUID, e);
			responseMessage = createNackResponse(message, command, errorMessage);
		}
		return responseMessage;
	}

	/**
		* This method implements a workflow-internal command which does things within the workflow..
			*
				* @param command
					* @param url
						* @param message
							* @return
							 */
							private WorkflowMessage executeInternalWorkflowCommand(IInternalWorkflowCommand command, String url,
									WorkflowMessage message) {
										WorkflowMessage responseMessage = null;
										String errorMessage = "";
										String messageUID = message.getMessageUID().getUID();
										try {
											command.execute();
											// The command builds its own reply, so no ACK is
											// created here, and a command that never set a
											// response yields null.
											responseMessage = command.getResponse();
										} catch (Exception e) {
											errorMessage = e.getMessage();
											logger.error("Got exception while trying to execute command:" + messageUID, e);
								responseMessage = createNackResponse(message, command, errorMessage);
							}
							return responseMessage;
							}

									private WorkflowMessage executeTaskUpdateCommand(
											IAdaptorTaskUpdateCommand taskUpdateCommand,
											String url,		
											WorkflowMessage message) {
										WorkflowMessage responseMessage = null;
										String errorMessage = "";
										String messageUID = message.getMessageUID().getUID();
										try {
											logger.debug("Executing get encryption status command");
											// before getting percentage.
											taskUpdateCommand.execute();
											// The ACK is built after execute, so
											// getPercentComplete and the fill hook see the state
											// that execute left.
											responseMessage = WorkflowMessageFactory
											.createAckMessage(message);

											taskUpdateCommand.fillParametersInAckMessage(responseMessage);
											int percentComplete = taskUpdateCommand.getPercentComplete();
											logger
											.debug("Attaching task update command for percentage of completion");
											// The "percent" parameter is what the polling loop
											// reads, so a getPercentComplete of 75 is attached as
											// "75".
											WPCLCommand wpclCommand = new WPCLCommand("task-update");
											wpclCommand.addParameter("percent", Integer
											.toString(percentComplete));
											responseMessage.setCommand(wpclCommand);
											// Clearing the source comes after the fill hook, so it
											// overrides any source the hook set.
											responseMessage.setSource(null);
									} catch (Exception e) {
										errorMessage = e.getMessage();
						logger.error(
								"Got exception while trying to execute command:"
										+ messageUID, e);
						responseMessage = createNackResponse(message,
								taskUpdateCommand, errorMessage);
					}
					return responseMessage;
									}

										private WorkflowMessage createNackResponse(
											WorkflowMessage message, String errorMessage) {
											// Passing a null command skips the NACK fill hook.
											return createNackResponse(message, null, errorMessage);
										}

										private WorkflowMessage createNackResponse(
											WorkflowMessage message, IAdaptorCommand command,
											String errorMessage) {
									WorkflowMessage responseMessage = WorkflowMessageFactory
											.createNackMessage(message);
									// The text comes from the exception message and may be null.
									responseMessage.putValue("error-message", errorMessage);
									responseMessage.setSource(null);
									if (command != null)
										command.fillParametersInNackMessage(responseMessage);
									return responseMessage;
								}
}
