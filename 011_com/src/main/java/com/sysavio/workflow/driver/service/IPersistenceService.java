package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.service.Service;

/**
 * Saves the state of process instances and finds them again.
 */
public interface IPersistenceService extends Service
{
	void save( WorkflowProcess process );

	/** @return the process instance with this id, or null */
	WorkflowProcess getProcess( long processId );

	/** @return the token with this id, or null */
	CustomToken getToken( long tokenId );
}
