package com.sysavio.workflow.core.queue;

/**
 * Decides whether an item may enter a queue.
 */
public interface IQueueAdmissionStrategy<T> {

	boolean admit(QueueItem<T> item);
}
