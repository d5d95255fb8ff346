/*
 * Deserializes a JSON string into a typed list through one shared Jackson ObjectMapper, and the
 * private constructor leaves only static use.
 */
package com.ericsson.cms.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class JsonParseUtil {

    private static final ObjectMapper mapper = new ObjectMapper();

    private JsonParseUtil() {

    }

    /**
     * The TypeReference keeps the element type, so Jackson builds T instances; malformed JSON
     * throws JsonProcessingException.
     */
    public static <T> List<T> jsonToList(String jsonData, TypeReference<List<T>> typeReference) throws
            JsonProcessingException {
        return mapper.readValue(jsonData, typeReference);
    }
}
