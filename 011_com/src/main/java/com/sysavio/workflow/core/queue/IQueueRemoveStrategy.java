package com.sysavio.workflow.core.queue;

/**
 * Takes items out of a queue.
 */
public interface IQueueRemoveStrategy<T> {

	AbstractQueue<T> getQueue();

	/**
	 * @return the next item without removing it, or null
	 */
	QueueItem<T> peek();

	QueueItem<T> remove();
}
