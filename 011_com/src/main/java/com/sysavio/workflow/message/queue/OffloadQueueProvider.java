package com.sysavio.workflow.message.queue;

import com.sysavio.workflow.core.queue.Queue;
import com.sysavio.workflow.core.queue.admit.AlwaysAdmit;
import com.sysavio.workflow.core.queue.provider.IQueueProvider;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;

/**
 * Special offload queue for instances when we want to be able to hand out messages
 * from the same directory.  The application leaves the messages on disk until it 
 * decided it's ready for the message.
 */
public class OffloadQueueProvider<T> implements IQueueProvider<WorkflowMessage> {

	/** Command executor */
	private ICommandExecutor executor;
	/** Base directory for queue */
	private String dir;

	/**
	 * C'tor
	 */
	public OffloadQueueProvider(ICommandExecutor executor,String dir) {
		this.dir = dir;
		this.executor = executor;
	}

	public Queue<WorkflowMessage> createQueue() {
		// Fails early because the queue directory is derived from dir.
		if (dir == null)
			throw new RuntimeException("Message queue directory not configured");
		MessageOffloadQueue<WorkflowMessage> queue = new MessageOffloadQueue<WorkflowMessage>(dir);
		// Every message is admitted; the write to disk is the only throttle point on insert.
		queue.setAdmissionControlStrategy(new AlwaysAdmit<WorkflowMessage>(queue));
		queue.setInsertStrategy(new InsertStrategy<WorkflowMessage>(queue));
		// Both strategies take the concrete queue: insertion needs its directory and removal its
		// head file.
		queue.setRemovalStrategy(new RemovalStrategy<WorkflowMessage>(queue, executor));
		return queue;
	}

}
