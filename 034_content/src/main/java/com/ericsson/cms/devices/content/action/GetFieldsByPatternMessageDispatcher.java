/*
 * Returns, for one asset of a title, every field whose XPath fully matches a caller-supplied
 * regular expression. Results are xpath:value strings in an ack under result. Fields with a null
 * XPath are skipped, and a null value is written as an empty string.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class GetFieldsByPatternMessageDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";

    private static final String ASSET_ID = "assetId";

    private static final String PATTERN = "pattern";

    private static final String RESULT = "result";

    private static final String FIELD_XPATH_VALUE_SEPARATOR = ":";

    private static final String FIELD_XPATH_DEFAULT_VALUE = "";

    private static final String FIELD_VALUE_DEFAULT_VALUE = "";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        /*
         * Validate the inputs
         */
        Util.validateRequired(message, TITLE_ID, ASSET_ID, PATTERN);

        long titleId = Util.getLongValue(message, TITLE_ID);
        long assetId = Util.getLongValue(message, ASSET_ID);
        String patternStr = Util.getStringValueTrimmed(message, PATTERN);

        Title title = getTitle(titleId);
        Asset asset = getAsset(title, assetId, true);

        // A null field list aborts the request, while an empty list simply gives an empty result.
        List<Field> allFields = asset.getFields();
        if (allFields == null) {
            throw new IllegalStateException("Invalid asset found");
        }

        // The pattern is compiled per request, so an invalid expression throws
        // PatternSyntaxException and fails the request.
        Pattern pattern = Pattern.compile(patternStr);
        List<String> result = allFields
                .stream()
                .filter(field -> isMatchedField(field, pattern))
                .map(this::convertFieldToString)
                .collect(Collectors.toList());

        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue(RESULT, result);

        return response;
    }

    private boolean isMatchedField(Field field, Pattern pattern) {
        if (field == null || field.getTtvXPath() == null) {
            return false;
        }
        // matches() needs the whole XPath to match. The pattern CustomField alone does not match
        // /Fields/CustomFields/CustomField[@name=x]/@value, but .*CustomField.* does.
        return pattern.matcher(field.getTtvXPath()).matches();
    }

    private String convertFieldToString(Field field) {
        String key = field.getTtvXPath() == null ? FIELD_XPATH_DEFAULT_VALUE : field.getTtvXPath();
        String value = field.getValue() == null ? FIELD_VALUE_DEFAULT_VALUE : field.getValue();
        // The parts are joined with a colon and no escaping; xpath /Fields/Title with value Foo
        // gives /Fields/Title:Foo. Either part may itself contain colons.
        return key.concat(FIELD_XPATH_VALUE_SEPARATOR).concat(value);
    }
}
