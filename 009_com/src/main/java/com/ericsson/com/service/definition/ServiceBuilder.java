/*
 * Collects the fields of a service definition through chained setters that each return this; build
 * passes them to the package-private ServiceDefinition constructor. Fields never set stay null or
 * zero, and tags stays an empty array.
 */
package com.ericsson.com.service.definition;

/**
 * Builds a {@link ServiceDefinition} step by step.
 */
public class ServiceBuilder {

	private String id;
	private String name;
	private String address;
	private int port;
	private String[] tags = new String[0];

	public ServiceBuilder serviceName(String name) {
		this.name = name;
		return this;
	}

	public ServiceBuilder Id(String id) {
		this.id = id;
		return this;
	}

	public ServiceBuilder address(String address) {
		this.address = address;
		return this;
	}

	public ServiceBuilder port(int port) {
		this.port = port;
		return this;
	}

	public ServiceBuilder tags(String[] tags) {
		this.tags = tags;
		return this;
	}

	public ServiceDefinition build() {
		return new ServiceDefinition(id, name, address, port, tags);
	}
}
