package com.sysavio.workflow.core.queue;

import java.util.Collection;

/**
 * Base of the queues: an item is inserted when the admission strategy admits it (else a
 * {@link QueueException}), by the insert strategy; removal is done by the removal strategy.
 */
public abstract class AbstractQueue<T> implements Queue<T> {

	protected IQueueAdmissionStrategy<T> admissionstrategy;

	protected IQueueInsertStrategy<T> insertstrategy;

	protected IQueueRemoveStrategy<T> removalstrategy;

	public void setAdmissionControlStrategy(IQueueAdmissionStrategy<T> strategy) {
		this.admissionstrategy = strategy;
	}

	public void setInsertStrategy(IQueueInsertStrategy<T> strategy) {
		this.insertstrategy = strategy;
	}

	public void setRemovalStrategy(IQueueRemoveStrategy<T> strategy) {
		this.removalstrategy = strategy;
	}

	public void insert(QueueItem<T> item) {
		if (insertstrategy == null) {
			throw new QueueException("No insert strategy");
		}
		if (admissionstrategy != null && !admissionstrategy.admit(item)) {
			throw new QueueException("Item not admitted to the queue");
		}
		insertstrategy.insert(item);
	}

	public QueueItem<T> remove() {
		if (removalstrategy == null) {
			throw new QueueException("No removal strategy");
		}
		return removalstrategy.remove();
	}

	/**
	 * @return the items in the queue
	 */
	protected abstract Collection<QueueItem<T>> getItems();
}
