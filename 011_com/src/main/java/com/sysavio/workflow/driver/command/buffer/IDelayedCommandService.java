package com.sysavio.workflow.driver.command.buffer;

import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.message.command.ICommand;

/**
 * Keeps commands whose token is not ready yet (e.g. a task-complete that arrives before the token
 * listens for it) and runs them once a token listens for their message, or at the periodic sweep.
 */
public interface IDelayedCommandService extends Service, IColleague
{
	void addCommand( ICommand command );
}
