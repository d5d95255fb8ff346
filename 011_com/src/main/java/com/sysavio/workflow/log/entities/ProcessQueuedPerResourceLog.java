/*
 * Records how long a token's task waited in a resource queue. It adds no state to the parent, so
 * only its type tells a queue wait from a resource hold, and startTime and endTime bound the wait.
 */
package com.sysavio.workflow.log.entities;

import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.Date;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;

/**
 * How long a token waited in a resource group's queue before it got the resource.
 */
public class ProcessQueuedPerResourceLog extends ProcessStatusPerResourceLog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field null.
	 */
	public ProcessQueuedPerResourceLog()
	{
	}

	public ProcessQueuedPerResourceLog( Token token, Node node, TaskInstance taskInstance, ResourceGroup resourceGroup,
		Resource resource, Date startTime, Date endTime, ProcessStatus operationalStatus, ProcessStatus adminStatus )
	{
		super( token, node, taskInstance, resourceGroup, resource, startTime, endTime, operationalStatus, adminStatus );
	}
}
