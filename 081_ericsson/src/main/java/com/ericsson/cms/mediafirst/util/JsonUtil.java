/*
 * Serialises any object to a JSON string, using a new Jackson ObjectMapper on each call.
 */
package com.ericsson.cms.mediafirst.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {
	public static String objectToJson(Object obj) throws JsonProcessingException {
		return new ObjectMapper().writeValueAsString(obj);
	}
 }
