package com.sysavio.watchpoint.pmm.core;

import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;

/**
 * A progress item was recorded for a title (for a schedule, when one is given).
 */
public class ProgressEvent extends WorkflowEvent {

	private static final long serialVersionUID = 1L;

	private final Long titleId;
	private final Long scheduleId;
	private final ProgressItem item;

	public ProgressEvent(Object source, Long titleId, Long scheduleId, ProgressItem item) {
		super(source);
		this.titleId = titleId;
		this.scheduleId = scheduleId;
		this.item = item;
	}

	public Long getTitleId() {
		return titleId;
	}

	/**
	 * @return the schedule the progress is about, or null
	 */
	public Long getScheduleId() {
		return scheduleId;
	}

	public ProgressItem getItem() {
		return item;
	}

	@Override
	public String toString() {
		return "ProgressEvent[title=" + titleId + ", schedule=" + scheduleId + ", "
				+ (item != null ? item.getName() : null) + "]";
	}
}
