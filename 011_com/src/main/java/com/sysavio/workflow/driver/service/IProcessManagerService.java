package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.driver.DriverException;
import com.sysavio.workflow.driver.monitor.IStatistics;

import java.util.Map;
import java.util.concurrent.Future;

import org.jbpm.graph.def.ProcessDefinition;

/**
 * Creates process instances from templates and drives their tokens (start, resume after a
 * failure or pause, dequeue once a resource was granted, restart).
 */
public interface IProcessManagerService extends Service
{
	/**
	 * @return the root token of a new process instance of the template with the variables
	 */
	CustomToken create( ProcessDefinition template, ProcessPriority priority, Map<String, Object> variables );

	/** Starts executing the (root) token. */
	void start( CustomToken token );

	/** Resumes a failed or paused token where it stopped. */
	void resume( CustomToken token ) throws DriverException;

	/** Lets a token that waited in a resource queue go on. */
	void dequeue( CustomToken token );

	/**
	 * Restarts the process instance from its start.
	 * @return the root token once it runs again
	 */
	Future<CustomToken> restart( long processId ) throws DriverException;

	IStatistics getStatistics();
}
