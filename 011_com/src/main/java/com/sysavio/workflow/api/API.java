package com.sysavio.workflow.api;

/**
 * Client of the workflow server's REST API: each call gives a new request (processes, templates,
 * resources, resource groups) whose query is filled and then executed.
 * <p>
 * The server's API address is the system property {@value #URL_PROPERTY}, by default
 * {@value #DEFAULT_URL}.
 */
public class API {

	public static final String URL_PROPERTY = "com.sysavio.workflow.api.url";
	public static final String DEFAULT_URL = "http://localhost:8080/workflow/api";

	private final String baseUrl;

	private API(String baseUrl) {
		this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
	}

	public Processes processes() {
		return new Processes(baseUrl);
	}

	public Templates templates() {
		return new Templates(baseUrl);
	}

	public Resources resources() {
		return new Resources(baseUrl);
	}

	public ResourceGroups resourceGroups() {
		return new ResourceGroups(baseUrl);
	}

	public static class Builder {

		public API build() {
			return new API(System.getProperty(URL_PROPERTY, DEFAULT_URL));
		}
	}
}
