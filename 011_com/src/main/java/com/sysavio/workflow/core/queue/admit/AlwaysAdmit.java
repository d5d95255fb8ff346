/*
 * An admission strategy that lets in every item whatever it holds; the queue it is built with is
 * only stored and returned by getQueue.
 */
package com.sysavio.workflow.core.queue.admit;

import com.sysavio.workflow.core.queue.AbstractQueue;
import com.sysavio.workflow.core.queue.IQueueAdmissionStrategy;
import com.sysavio.workflow.core.queue.QueueItem;

/**
 * Admits every item.
 */
public class AlwaysAdmit<T> implements IQueueAdmissionStrategy<T> {

	private final AbstractQueue<T> queue;

	public AlwaysAdmit(AbstractQueue<T> queue) {
		this.queue = queue;
	}

	public AbstractQueue<T> getQueue() {
		return queue;
	}

	public boolean admit(QueueItem<T> item) {
		return true;
	}
}
