package com.ericsson.ps.workflow.adaptor.command;

/**
 * This abstract class is a default implementation of IAdaptorTaskUpdateCommand
 * and provides abstract command type. Since this class sets command type to be
 * {@link IAdaptorCommand#TASK_UPDATE_COMMAND_TYPE} it can be properly used by Adaptor
 * executor to identify this command and loop to update task completion at a
 * regular delay. Any adaptor task update command must extend this class.
 * 
 * 
 */
public abstract class AbstractAdaptorTaskUpdateCommand extends
		AbstractAdaptorCommand implements IAdaptorTaskUpdateCommand {
	/**
	 * Commands of this type are polled repeatedly by AdaptorExecutor until they report 100 percent
	 * or a non-ACK response.
	 */
	public AbstractAdaptorTaskUpdateCommand(String url) {
		super(url);
	}

	/**
	 * Sets the command type to adaptor task update command.
	 */
	@Override
	public final int getCommandType() {
		// Final so that subclasses cannot leave the polling path. Any other type would route the
		// command elsewhere.
		return TASK_UPDATE_COMMAND_TYPE;
	}

}
