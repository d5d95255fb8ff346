package com.sysavio.workflow.core.queue;

/**
 * Stores an item in a queue.
 */
public interface IQueueInsertStrategy<T> {

	AbstractQueue<T> getQueue();

	void insert(QueueItem<T> item);
}
