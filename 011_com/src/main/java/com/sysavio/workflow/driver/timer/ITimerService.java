package com.sysavio.workflow.driver.timer;

import com.sysavio.workflow.core.service.Service;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * Node time-outs: a token that stays too long at a node gets a NodeTimeoutEvent.
 */
public interface ITimerService extends Service
{
	void createTimer( Token token, Node node, long delayMillis );

	/** Cancels the timer of the token, if any. */
	void deleteTimer( Token token );
}
