/*
 * Event holding the saved title, passed with its sender to WorkflowEvent.
 */
package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * A title was saved (not as a draft).
 */
public class TitleUpdatedEvent extends WorkflowEvent {

	private final Title title;

	public TitleUpdatedEvent(Object sender, Title title) {
		super(sender);
		this.title = title;
	}

	public Title getTitle() {
		return title;
	}

	@Override
	public String toString() {
		// Guards a null title, so toString prints title=null instead of failing.
		return "TitleUpdatedEvent[title=" + (title != null ? title.getId() : null) + "]";
	}
}
