package com.sysavio.workflow.core.queue.provider;

import com.sysavio.workflow.core.queue.Queue;

/**
 * Builds a queue with its strategies.
 */
public interface IQueueProvider<T> {

	Queue<T> createQueue();
}
