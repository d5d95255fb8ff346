package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * An asset list (e.g. a pitch schedule or a planner) was changed.
 */
public class AssetListEvent extends WorkflowEvent {

	private final AssetList list;

	public AssetListEvent(Object sender, AssetList list) {
		super(sender);
		this.list = list;
	}

	public AssetList getList() {
		return list;
	}

	@Override
	public String toString() {
		return "AssetListEvent[list=" + (list != null ? list.getId() : null) + "]";
	}
}
