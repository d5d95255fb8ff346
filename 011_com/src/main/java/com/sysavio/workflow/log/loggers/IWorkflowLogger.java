package com.sysavio.workflow.log.loggers;

/**
 * Stores one kind of workflow event (e.g. process logs, message logs) in the log tables. Loggers
 * are named in the "logger" bundle of the log package and have a constructor taking the
 * Hibernate SessionFactory.
 */
public interface IWorkflowLogger
{
	/**
	 * @return whether this logger stores events like this one
	 */
	boolean match( Object logEvent );

	/**
	 * Stores the event; events the logger does not match are ignored.
	 */
	void execute( Object logEvent );
}
