/*
 * Carries a title with its status before and after a change, alongside the sender handed to
 * WorkflowEvent.
 */
package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * The status of a title changed.
 */
public class TitleStatusUpdatedEvent extends WorkflowEvent {

	private final Title title;
	private final TitleStatus oldStatus;
	private final TitleStatus newStatus;

	public TitleStatusUpdatedEvent(Object sender, Title title, TitleStatus oldStatus, TitleStatus newStatus) {
		super(sender);
		this.title = title;
		this.oldStatus = oldStatus;
		this.newStatus = newStatus;
	}

	public Title getTitle() {
		return title;
	}

	public TitleStatus getOldStatus() {
		return oldStatus;
	}

	public TitleStatus getNewStatus() {
		return newStatus;
	}

	@Override
	public String toString() {
		// Only the title's id is printed; a null title prints title=null, and statuses print by
		// enum name, e.g. DRAFT -> READY.
		return "TitleStatusUpdatedEvent[title=" + (title != null ? title.getId() : null) + ", " + oldStatus + " -> "
				+ newStatus + "]";
	}
}
