package com.sysavio.workflow.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.jbpm.graph.exe.Token;

/**
 * A running workflow process: a process instance with a priority and a lock that serialises the
 * commands acting on it. Its root token is a {@link CustomToken}.
 */
public class WorkflowProcess extends ProcessInstance {

	private static final long serialVersionUID = 1L;

	private ProcessPriority priority = ProcessPriority.NORMAL;

	private transient ReentrantLock lock;

	public WorkflowProcess() {
	}

	/**
	 * @param template the template
	 * @param key the process key (a unique id)
	 * @param variables the initial variables, or null
	 * @param priority the priority, or null for NORMAL
	 * @param superProcessToken the token of the process that started this one, or null
	 */
	public WorkflowProcess(ProcessDefinition template, String key, Map<String, Object> variables,
		ProcessPriority priority, Token superProcessToken) {
		super(template, null, key);
		setRootToken(new CustomToken(this));
		// The initial variables go on the custom root token; given to the super constructor they
		// would stay on the token it replaced.
		if (variables != null) {
			getContextInstance().addVariables(variables);
		}
		if (priority != null) {
			this.priority = priority;
		}
		setSuperProcessToken(superProcessToken);
	}

	@Override
	public WorkflowTemplate getProcessDefinition() {
		return (WorkflowTemplate) super.getProcessDefinition();
	}

	/**
	 * @return the id the process was created with: its key, a unique id given at creation
	 */
	public String getCreateId() {
		return getKey();
	}

	public ProcessPriority getPriority() {
		return priority;
	}

	public void setPriority(ProcessPriority priority) {
		this.priority = priority;
	}

	public void lock() {
		getLock().lock();
	}

	public void unlock() {
		getLock().unlock();
	}

	private synchronized ReentrantLock getLock() {
		if (lock == null) {
			lock = new ReentrantLock();
		}
		return lock;
	}

	/**
	 * @return all tokens of the process, the root token and its children at any depth; they are
	 *         all {@link CustomToken}s
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<CustomToken> findAllTokens() {
		return super.findAllTokens();
	}

	@Override
	public CustomToken getRootToken() {
		return (CustomToken) super.getRootToken();
	}

	/**
	 * @return true when a token of the process failed or is paused: those are the tokens a retry
	 *         resumes
	 */
	public boolean getCanBeRetried() {
		for (CustomToken token : findAllTokens()) {
			if (token.getStatus() == ProcessStatus.ERROR || token.getStatus() == ProcessStatus.PAUSED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true when no token of the process is at work (running, busy or queued): a restart
	 *         starts the process afresh from its variables and must not run beside it
	 */
	public boolean getCanBeRestarted() {
		for (CustomToken token : findAllTokens()) {
			ProcessStatus status = token.getStatus();
			if (status == ProcessStatus.RUNNING || status == ProcessStatus.BUSY || status == ProcessStatus.QUEUED) {
				return false;
			}
		}
		return true;
	}
}
