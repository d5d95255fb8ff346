/*
 * Stores, as a jBPM process log entry bound to a token, the node, task instance, resource group
 * and resource a task used, the start and end of that use, and its operational and admin statuses.
 * Values are set once in the constructor and only read afterwards.
 */
package com.sysavio.workflow.log.entities;

import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.Date;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;
import org.jbpm.logging.log.ProcessLog;
import org.jbpm.taskmgmt.exe.TaskInstance;

/**
 * How long a token's task held a resource (of a group) and with which statuses it ended.
 */
public class ProcessStatusPerResourceLog extends ProcessLog
{
	private static final long serialVersionUID = 1L;

	private Node node;
	private TaskInstance taskInstance;
	private ResourceGroup resourceGroup;
	private Resource resource;
	private Date startTime;
	private Date endTime;
	private ProcessStatus operationalStatus;
	private ProcessStatus adminStatus;

	/**
	 * Leaves every field null.
	 */
	public ProcessStatusPerResourceLog()
	{
	}

	public ProcessStatusPerResourceLog( Token token, Node node, TaskInstance taskInstance, ResourceGroup resourceGroup,
		Resource resource, Date startTime, Date endTime, ProcessStatus operationalStatus, ProcessStatus adminStatus )
	{
		setToken( token );
		// date is the time the entry is made, set to now, separate from the startTime to endTime
		// span being recorded.
		this.date = new Date();
		this.node = node;
		this.taskInstance = taskInstance;
		this.resourceGroup = resourceGroup;
		this.resource = resource;
		this.startTime = startTime;
		this.endTime = endTime;
		this.operationalStatus = operationalStatus;
		this.adminStatus = adminStatus;
	}

	public Node getNode()
	{
		return node;
	}

	public TaskInstance getTaskInstance()
	{
		return taskInstance;
	}

	public ResourceGroup getResourceGroup()
	{
		return resourceGroup;
	}

	public Resource getResource()
	{
		return resource;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public ProcessStatus getOperationalStatus()
	{
		return operationalStatus;
	}

	public ProcessStatus getAdminStatus()
	{
		return adminStatus;
	}

	@Override
	public String toString()
	{
		// A missing token prints as id -1, e.g. "ProcessStatusPerResourceLog[token -1, resource
		// ...]"; subclasses print their own simple name.
		return getClass().getSimpleName() + "[token " + ( token != null ? token.getId() : -1 ) + ", resource " + resource
			+ ", " + startTime + " - " + endTime + ", " + operationalStatus + "/" + adminStatus + "]";
	}
}
