package com.ericsson.ps.workflow.adaptor.command;

/**
 * This interface commands which must return percentage of completion and is
 * executed by the {@link AbstractPSAdaptor}. This helps in executing task
 * until 100 % completion. Once task returns 100% completion then control is returned
 * to work flow engine.
 * 
 */
public interface IAdaptorTaskUpdateCommand extends IAdaptorCommand {
	/**
	 * This method returns percentage of completion for given command. Although
	 * it is expected to be in range of 0 to 100, it can return any value.
	 * 
	 * @return
	 */
	int getPercentComplete();
}
