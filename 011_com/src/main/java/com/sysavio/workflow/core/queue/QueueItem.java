package com.sysavio.workflow.core.queue;

import java.util.Date;

/**
 * An item in a queue with the times it entered and left it.
 */
public class QueueItem<T> {

	private final T item;

	private Date enter;

	private Date leave;

	public QueueItem(T item) {
		this.item = item;
		this.enter = new Date();
	}

	public T getItem() {
		return item;
	}

	public Date getEnter() {
		return enter;
	}

	public void setEnter(Date enter) {
		this.enter = enter;
	}

	public Date getLeave() {
		return leave;
	}

	public void setLeave(Date leave) {
		this.leave = leave;
	}

	/**
	 * @return milliseconds the item spent in the queue (until now while it is still queued)
	 */
	public long getDelay() {
		long end = leave != null ? leave.getTime() : System.currentTimeMillis();
		return enter == null ? 0 : end - enter.getTime();
	}
}
