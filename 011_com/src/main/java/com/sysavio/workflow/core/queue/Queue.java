package com.sysavio.workflow.core.queue;

/**
 * A queue whose insert and removal work is done by pluggable strategies.
 */
public interface Queue<T> {

	void insert(QueueItem<T> item);

	QueueItem<T> remove();

	void flush();
}
