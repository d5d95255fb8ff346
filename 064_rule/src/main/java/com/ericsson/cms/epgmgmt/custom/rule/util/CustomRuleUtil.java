package com.ericsson.cms.epgmgmt.custom.rule.util;

import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the custom rule jars: JSON reading of the rule definitions, and the name to
 * parameter map the rules validate.
 */
public final class CustomRuleUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private CustomRuleUtil() {
    }

    public static <T> T readObject(String json, Class<T> type) throws IOException {
        return MAPPER.readValue(json, type);
    }

    /**
     * Keys each parameter by its name; a later parameter of the same name replaces an earlier one.
     */
    public static Map<String, Parameter> convertToMap(List<Parameter> params) {
        Map<String, Parameter> result = new LinkedHashMap<String, Parameter>();
        if (params != null) {
            for (Parameter param : params) {
                result.put(param.getName(), param);
            }
        }
        return result;
    }
}
