package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A workflow resource (or resource group) of a distribution site: the group, the resource id (null for the whole group), whether it is associated or monitored, and the name and state the resource manager reports.
 */
public class UIResource implements IsSerializable {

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


}
