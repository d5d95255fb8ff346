package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A workflow resource (or resource group) of a distribution site: the group, the resource id (null for the whole group), whether it is associated or monitored, and the name and state the resource manager reports.
 */
public class UIResource implements IsSerializable, Comparable<UIResource> {

	private Long groupId;
	private String groupName;
	private Long id;
	private String name;
	private UIAssociatedResourceType type;
	private UIResourceStatusEnum status;

	public UIResource() {
	}

	public UIResource(String groupName, Long id, UIAssociatedResourceType type) {
		this.groupName = groupName;
		this.id = id;
		this.type = type;
	}

	public Long getGroupId() {
		return groupId;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UIAssociatedResourceType getType() {
		return type;
	}

	public void setType(UIAssociatedResourceType type) {
		this.type = type;
	}

	public UIResourceStatusEnum getStatus() {
		return status;
	}

	public void setStatus(UIResourceStatusEnum status) {
		this.status = status;
	}


	/** By group name, then resource id; a whole group (no id) first. */
	@Override
	public int compareTo(UIResource other) {
		String g1 = groupName == null ? "" : groupName;
		String g2 = other.groupName == null ? "" : other.groupName;
		int c = g1.compareTo(g2);
		if (c != 0) {
			return c;
		}
		if (id == null) {
			return other.id == null ? 0 : -1;
		}
		return other.id == null ? 1 : id.compareTo(other.id);
	}
}
