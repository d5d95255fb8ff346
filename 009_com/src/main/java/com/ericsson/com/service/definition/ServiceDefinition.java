package com.ericsson.com.service.definition;

/**
 * A service as it is registered with the Consul agent: id, name, address, port and tags.
 */
public class ServiceDefinition {

	private final String id;
	private final String name;
	private final String address;
	private final int port;
	private final String[] tags;

	ServiceDefinition(String id, String name, String address, int port, String[] tags) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.port = port;
		this.tags = tags;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public String[] getTags() {
		return tags;
	}
}
