/*
 * Wraps a UITask as a table record whose key is that task's numeric id.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UITaskRecord implements Record <Long> {

	private UITask uiTask;

	public UITaskRecord (final UITask uiTask)
	{
		this.uiTask = uiTask;
	}

	public UITask getUiTask() {
		return uiTask;
	}

	public void setUiTask(final UITask uiTask) {
		this.uiTask = uiTask;
	}
		
	@Override
	public Long getKey() {
		// The key is the wrapped task's id boxed as a Long, so the task must be set.
		return this.uiTask.getId();
	}

}
