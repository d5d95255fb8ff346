package com.sysavio.workflow.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * One shared Jackson mapper for writing objects as JSON text.
 */
public final class JsonObjectMapper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonObjectMapper() {
	}

	public static String toJsonString(Object value) throws JsonProcessingException {
		return MAPPER.writeValueAsString(value);
	}
}
