package com.sysavio.workflow.api.model.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource group as the API gives it; its resources are given when the query asks for them.
 */
public class ResourceGroup {

	private Long id;
	private String name;
	private List<Resource> resources = new ArrayList<Resource>();

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Resource> getResources() {
		return resources;
	}
}
