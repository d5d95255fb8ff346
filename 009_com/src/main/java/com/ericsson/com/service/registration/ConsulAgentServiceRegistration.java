/*
 * Builds the register payload as ordered maps, serialises it to JSON with Jackson and PUTs it to
 * the agent. Any status other than 200 counts as a refusal. Every other failure, from serialising
 * to connecting, is wrapped with the service id and the agent URL.
 */
package com.ericsson.com.service.registration;

import com.ericsson.com.service.definition.ServiceDefinition;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers a service with the local Consul agent (HTTP API, PUT /v1/agent/service/register), with
 * an HTTP health check the agent polls. The agent's address is the setting consul.agent.url
 * (system property), localhost:8500 by default.
 */
public class ConsulAgentServiceRegistration {

	public static final String AGENT_URL_PROPERTY = "consul.agent.url";

	private static final String DEFAULT_AGENT_URL = "http://localhost:8500";

	public static void registerServiceWithHttpCheck(ServiceDefinition service, String checkUrl,
			int intervalSeconds) throws ServiceRegistrationException {
		Map<String, Object> check = new LinkedHashMap<String, Object>();
		check.put("HTTP", checkUrl);
		// The interval goes out as a duration string, so 10 becomes 10s.
		check.put("Interval", intervalSeconds + "s");

		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("ID", service.getId());
		body.put("Name", service.getName());
		// Arrays.asList makes Jackson write the tags as a JSON array.
		body.put("Tags", Arrays.asList(service.getTags()));
		body.put("Address", service.getAddress());
		body.put("Port", service.getPort());
		body.put("Check", check);

		// The property is read on each call, so setting it later redirects the registrations that
		// follow.
		String agentUrl = System.getProperty(AGENT_URL_PROPERTY, DEFAULT_AGENT_URL);
		try {
			byte[] json = new ObjectMapper().writeValueAsBytes(body);
			HttpURLConnection conn = (HttpURLConnection) new URL(agentUrl + "/v1/agent/service/register")
					.openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(json);
			} finally {
				out.close();
			}
			// getResponseCode completes the request and waits for the reply; the connection is
			// released before the status is checked.
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status != 200) {
				throw new ServiceRegistrationException("Consul agent " + agentUrl + " refused service "
						+ service.getId() + ": HTTP " + status);
			}
		} catch (ServiceRegistrationException e) {
			// The refusal is rethrown as it is, so the generic handler below does not wrap it a
			// second time.
			throw e;
		} catch (Exception e) {
			throw new ServiceRegistrationException("Cannot register service " + service.getId()
					+ " with the Consul agent " + agentUrl + ": " + e.getMessage(), e);
		}
	}
}
