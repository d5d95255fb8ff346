/*
 * Hands out one Jackson ObjectMapper, created with the factory instance, returning the same mapper
 * on every call.
 */
package com.sysavio.neptune.common.factory;

import org.codehaus.jackson.map.ObjectMapper;

public class JsonMapperFactory {
    private ObjectMapper objectMapper = new ObjectMapper();

    public ObjectMapper getObject() throws Exception {
        return objectMapper;
    }
}
