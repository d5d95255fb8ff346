/*
 * Turns any model object into indented JSON text through one shared ObjectMapper that drops null
 * properties.
 */
package com.ericsson.scac.cms.edgeware.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Writes the export model as JSON text: its properties by name, unset ones left out.
 */
public final class JSON {

	/**
	 * Configured once here: NON_NULL drops null properties, and INDENT_OUTPUT gives the "name" :
	 * "value" spacing that text checks on the output depend on.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.setSerializationInclusion(JsonInclude.Include.NON_NULL)
			.enable(SerializationFeature.INDENT_OUTPUT);

	private JSON() {
	}

	public static String marshall(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (JsonProcessingException e) {
			// Write failures are rethrown unchecked with the value's class name and the Jackson
			// cause, so callers need no throws clause.
			throw new IllegalArgumentException("cannot write " + value.getClass().getName() + " as JSON", e);
		}
	}
}
