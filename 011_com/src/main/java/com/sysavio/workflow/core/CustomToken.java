package com.sysavio.workflow.core;

import java.util.Set;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;

import com.sysavio.workflow.auth.domain.IProtectionKeyAware;
import com.sysavio.workflow.auth.domain.ProtectionKey;

/**
 * A token of a workflow process with its status, the status requested for it, a retry count and
 * whether it resumes after a failure. A trace token only records a path (e.g. a fork branch) and
 * takes no part in resource requests.
 */
public class CustomToken extends Token implements IProtectionKeyAware {

	private static final long serialVersionUID = 1L;

	private ProcessStatus status = ProcessStatus.CREATED;

	private ProcessStatus requestedStatus;

	private int retryCount;

	private boolean resumeAfterFail;

	private boolean trace;

	public CustomToken() {
	}

	public CustomToken(ProcessInstance processInstance) {
		super(processInstance);
	}

	public CustomToken(Token parent, String name) {
		super(parent, name);
	}

	/** Gives the token an id of its own (jBPM's is set only by persistence), e.g. a process rebuilt from an event. */
	public void setId(long id) {
		try {
			java.lang.reflect.Field field = Token.class.getDeclaredField("id");
			field.setAccessible(true);
			field.setLong(this, id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public ProcessStatus getStatus() {
		return status;
	}

	public void setStatus(ProcessStatus status) {
		this.status = status;
	}

	public ProcessStatus getRequestedStatus() {
		return requestedStatus;
	}

	public void setRequestedStatus(ProcessStatus requestedStatus) {
		this.requestedStatus = requestedStatus;
	}

	/** Marks the token failed. */
	public void fail() {
		status = ProcessStatus.ERROR;
	}

	/** Marks the token waiting in a resource queue. */
	public void queue() {
		status = ProcessStatus.QUEUED;
	}

	/** Marks the token cancelled. */
	public void abort() {
		status = ProcessStatus.CANCELLED;
	}

	public Node getCurrentNode() {
		return getNode();
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void incrementRetryCount() {
		retryCount++;
	}

	public void resetRetryCount() {
		retryCount = 0;
	}

	public boolean isResumeAfterFail() {
		return resumeAfterFail;
	}

	public void setResumeAfterFail(boolean resumeAfterFail) {
		this.resumeAfterFail = resumeAfterFail;
	}

	public boolean isTrace() {
		return trace;
	}

	public void setTrace(boolean trace) {
		this.trace = trace;
	}

	@Override
	public WorkflowProcess getProcessInstance() {
		return (WorkflowProcess) super.getProcessInstance();
	}

	/**
	 * @return the protection keys of the token's template; a resource group with a key serves
	 *         only tokens holding it
	 */
	public Set<ProtectionKey> getProtectionKeys() {
		return getProcessInstance().getProcessDefinition().getProtectionKeys();
	}
}
