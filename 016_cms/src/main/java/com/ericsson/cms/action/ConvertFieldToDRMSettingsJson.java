package com.ericsson.cms.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * The ActionHandler is used to handle the conversion from the field list to the DRM settings json.
 * <p>
 * When the input list is empty or null, or no usable field is found, the result is an empty string.
 * </p>
 */
public class ConvertFieldToDRMSettingsJson implements ActionHandler {

    private static final long serialVersionUID = 4237903739089646332L;
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(ConvertFieldToDRMSettingsJson.class));

    private String fieldListKey;
    private String resultKey;

    private static final String SEPARATOR_COLON = ":";
    private static final String SEPARATOR_UNDERLINE = "_";

    @Override
    public void execute(ExecutionContext context) throws Exception {
        // The variable must hold a List of "xpath:value" strings.
        List<String> fieldList = (List<String>) context.getVariable(fieldListKey);
        if (null == fieldList || fieldList.isEmpty()) {
            String message = "The input field list is null or empty.";
            logMessageAndReturnEmpty(context, message);
            return;
        }

        Map<String, Map<String, String>> fieldMap = convertFieldListToMap(fieldList);

        if (fieldMap.isEmpty()) {
            String message = "Can't get any available field from the field list";
            logMessageAndReturnEmpty(context, message);
            return;
        }

        String parameterJson = constructParameterJson(fieldMap);
        context.setVariable(resultKey, parameterJson);
    }

    /**
     * Log message and set the empty to the context
     *
     * @param context
     *            the execution context which will be set
     * @param message
     *            the message which will be logged
     */
    private void logMessageAndReturnEmpty(ExecutionContext context, String message) {
        logger.debug(message);
        context.setVariable(resultKey, "");
    }

    /**
     * Construct the field map to a json string
     *
     * @param fieldMap
     *            the map needs to be converted
     * @return the json string which is generated from the field map
     */
    private String constructParameterJson(Map<String, Map<String, String>> fieldMap) {
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode parameterNode = objectMapper.createObjectNode();
        // Convert the field list to json
        for (Map.Entry<String, Map<String, String>> fieldEntry : fieldMap.entrySet()) {
            String fieldName = fieldEntry.getKey();
            Map<String, String> childFieldMap = fieldEntry.getValue();

            ObjectNode childFieldNode = objectMapper.createObjectNode();
            String childFieldName = null;

            for (Map.Entry<String, String> childFieldEntry : childFieldMap.entrySet()) {
                childFieldName = childFieldEntry.getKey();
                String childFieldValue = childFieldEntry.getValue();
                if (null == childFieldName) {
                    // A null child key sets the field directly as a string.
                    parameterNode.put(fieldName, childFieldValue);
                } else {
                    childFieldNode.put(childFieldName, childFieldValue);
                }
            }

            // childFieldName holds the last key seen. If that is null, the object is not attached,
            // so the iteration order decides the result when plain and child values are mixed.
            if (null != childFieldName) {
                parameterNode.set(fieldName, childFieldNode);
            }
        }
        return parameterNode.toString();
    }

    /**
     * Convert the field list to a field map
     *
     * @param fieldList
     *            the list contains the fields with the format of field xpath:field value; the second
     *            underscore-separated part of the field name is the field, an optional third part is
     *            its child field
     * @return the map contains the fields combined by the field list, the key is field name, the value is child fields map
     */
    private Map<String, Map<String, String>> convertFieldListToMap(List<String> fieldList) {
        // The key of the map is the field name, the values is the child fields
        Map<String, Map<String, String>> fieldMap = new HashMap<>();

        // Construct the field map from the input list
        for (String field : fieldList) {
            // Split at the first colon only, so the value itself may contain colons.
            String[] fieldArray = field.split(SEPARATOR_COLON, 2);

            // Ignore the incorrect field and empty value
            if (!isFieldFormatCorrect(fieldArray) || StringUtils.isBlank(fieldArray[1])) {
                logger.debug(String.format(
                        "The format of the input field is not correct or the field value is empty. The field xpath is %s",
                        fieldArray[0]));
                continue;
            }

            String fieldXpath = fieldArray[0];
            String fieldValue = fieldArray[1];

            // Takes the text after "=" in the last [...] predicate. For example,
            // ".../[@name=drm_key_id]" gives "drm_key_id"; surrounding quotes and the closing
            // bracket are excluded.
            String fullFieldName = StringUtils.strip(
                    fieldXpath.substring(fieldXpath.lastIndexOf('['), fieldXpath.lastIndexOf(']'))
                            .split("=")[1], "'\"");
            // For example, "drm_key_id" gives field "key" and child "id". Parts after the third
            // are ignored.
            String[] fieldNameArray = fullFieldName.split(SEPARATOR_UNDERLINE);

            // Ignore the incorrect formated field name
            if (!isFieldNameFormatCorrect(fieldNameArray)) {
                logger.debug(String.format("The format of the field name is not correct. Full field name is %s",
                        fullFieldName));
                continue;
            }

            String fieldName = fieldNameArray[1];
            String childFieldName = null;

            // A two-part name stores its value under the null child key, meaning a plain top-level
            // value.
            if (fieldNameArray.length == 3) {
                childFieldName = fieldNameArray[2];
            }

            // Add the field to the field map
            Map<String, String> childFieldMap = fieldMap.computeIfAbsent(fieldName, key -> new HashMap<>());

            // A repeated field/child pair keeps the last value.
            childFieldMap.put(childFieldName, fieldValue);
        }

        return fieldMap;
    }

    private boolean isFieldNameFormatCorrect(String[] fieldNameArray) {
        return fieldNameArray.length >= 2;
    }

    private boolean isFieldFormatCorrect(String[] fieldArray) {
        return fieldArray.length == 2;
    }

    public String getFieldListKey() {
        return fieldListKey;
    }

    public void setFieldListKey(String fieldListKey) {
        this.fieldListKey = fieldListKey;
    }

    public String getResultKey() {
        return resultKey;
    }

    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }
}
