package com.ericsson.neptune.security;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A registered component as the components web service lists it: its name, base URL and status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentPOJO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String baseURL;
	private Long statusId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public Long getStatusId() {
		return statusId;
	}

	public void setStatusId(Long statusId) {
		this.statusId = statusId;
	}
}
