package com.sysavio.workflow.driver.monitor;

import org.jbpm.graph.exe.Token;

/**
 * Counts the life-cycle steps of tokens.
 */
public interface IProcessCounter
{
	void started( Token token );

	void enqueued( Token token );

	void branched( Token token );

	void completed( Token token );

	void failed( Token token );
}
