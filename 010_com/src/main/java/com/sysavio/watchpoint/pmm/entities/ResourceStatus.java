package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.workflow.api.model.resource.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The known status of one workflow resource (device) that a distribution site monitors: its id, the
 * resource groups it was seen in and whether it is online. The sites cache keeps it by resource id
 * and shares it through Hazelcast.
 */
public class ResourceStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final List<String> groupNames = new ArrayList<String>();
	private final boolean online;

	/**
	 * The status of a resource as its group lists it: a resource the workflow server lists in the
	 * group is taken as online.
	 *
	 * @param resource
	 *            the resource of the group
	 * @param group
	 *            the name of the group it was listed in
	 */
	public ResourceStatus(Resource resource, String group) {
		this.id = String.valueOf(resource.getId());
		this.groupNames.add(group);
		this.online = true;
	}

	public String getId() {
		return id;
	}

	public List<String> getGroupNames() {
		return groupNames;
	}

	public boolean isOnline() {
		return online;
	}
}
