package com.sysavio.workflow.message.queue;

import com.sysavio.workflow.core.queue.AbstractQueue;
import com.sysavio.workflow.core.queue.IQueueRemoveStrategy;
import com.sysavio.workflow.core.queue.QueueException;
import com.sysavio.workflow.core.queue.QueueItem;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Delivers the oldest file's message to the command executor; the owning queue deletes the file
 * afterwards.
 */
final class RemovalStrategy<T> implements IQueueRemoveStrategy<WorkflowMessage> {
	/** Queue associated with this removal strategy */
	private MessageOffloadQueue<WorkflowMessage> queue;

	/** Executes the removed messages */
	private ICommandExecutor executor;

	private static final Logger logger = Logger.getLogger(RemovalStrategy.class);

	/**
	 * C'tor
	 * 
	 * @param queue
	 *            Queue to remove message from
	 */
	public RemovalStrategy(MessageOffloadQueue<WorkflowMessage> queue, ICommandExecutor commandExecutor) {
		this.queue = queue;
		this.executor = commandExecutor;
	}

	public AbstractQueue<WorkflowMessage> getQueue() {
		return queue;
	}

	public QueueItem<WorkflowMessage> peek() {
		// Reads and parses the head file without removing its name from the queue.
		return queue.getFirst();
	}

	/**
	 * Dequeue first message, update message queue statistics, deliver message
	 */
	public QueueItem<WorkflowMessage> remove() {
		return remove(peek());
	}

	/**
	 * Remove item and record its leave time. Delegate actual message
	 * delivery to the command executor.
	 * 
	 * @param item
	 *            Previously peeked message
	 * @return Queue item
	 */
	private QueueItem<WorkflowMessage> remove(QueueItem<WorkflowMessage> item) {
		// Null means the name list was empty when peeked.
		if (item == null)
			throw new QueueException("Queue is empty");
		logger.debug("Going to remove item");
		WorkflowMessage message = item.getItem();
		item.setLeave(new Date());
		// Runs the message synchronously on the caller's thread; an exception here makes the queue
		// move the file to the rejected directory.
		executor.executeImmediate(message);
		return item;
	}
}
