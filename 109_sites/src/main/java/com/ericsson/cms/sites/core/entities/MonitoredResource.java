package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.ResourceStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A monitored resource (or whole resource group) of a distribution site as the sites cache holds
 * it: the last known status of each of its workflow resources, by resource id.
 */
public class MonitoredResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String groupName;
	private final Long resourceId;
	private final Map<String, ResourceStatus> resourceStatuses = new HashMap<String, ResourceStatus>();

	public MonitoredResource(AssociatedResource associatedResource) {
		this.groupName = associatedResource.getGroupName();
		this.resourceId = associatedResource.getResourceId();
	}

	public String getGroupName() {
		return groupName;
	}

	public Long getResourceId() {
		return resourceId;
	}

	/**
	 * True when the whole group is monitored rather than one resource of it.
	 */
	public boolean isGroupOnly() {
		return resourceId == null;
	}

	public Map<String, ResourceStatus> getResourceStatuses() {
		return resourceStatuses;
	}

	/**
	 * Keeps the status under its resource id, replacing an earlier one.
	 */
	public void addResourceStatus(ResourceStatus status) {
		resourceStatuses.put(status.getId(), status);
	}

	/**
	 * A group is ONLINE when one of its resources is online; a single resource when it is online.
	 * With no status known yet the resource is OFFLINE.
	 */
	public OperationStatus calculateOperationStatus() {
		for (ResourceStatus status : resourceStatuses.values()) {
			if (status.isOnline()) {
				return OperationStatus.ONLINE;
			}
		}
		return OperationStatus.OFFLINE;
	}
}
