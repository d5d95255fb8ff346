package com.sysavio.workflow.api.model.resource;

/**
 * A resource (device) as the API gives it; its url is its connection string.
 */
public class Resource {

	private Long id;
	private String name;
	private String url;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
