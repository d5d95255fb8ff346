/*
 * Turns field names marked with a leading # into XPath expressions that select a custom field's
 * value attribute, and leaves other names unchanged.
 */
package com.mirovio.cms.device.utilities;

import java.util.ArrayList;
import java.util.List;

public class FieldUtil {
    private FieldUtil() {}

    private static final String CUSTOM_FIELD_PREFIX = "/Fields/CustomFields/CustomField[@name=";
    private static final String CUSTOM_FIELD_SUFFIX = "]/@value";
    private static final String CUSTOM_FIELD_SYMBOL = "#";

    public static List<String> constructCustomFieldXpathList(List<String> customFieldList) {
        List<String> constructedXpathList = new ArrayList<>();
        for (String customField : customFieldList) {
            constructedXpathList.add(constructCustomFieldXpath(customField));
        }

        return constructedXpathList;
    }

    public static String constructCustomFieldXpath(String customField) {

        if (customField.startsWith(CUSTOM_FIELD_SYMBOL)) {
            // "#Rating" becomes /Fields/CustomFields/CustomField[@name=Rating]/@value, with the
            // name inserted unquoted. Since the string starts with #, indexOf returns 0 and only
            // that first # is dropped.
            return CUSTOM_FIELD_PREFIX.concat(customField.substring(customField.indexOf(CUSTOM_FIELD_SYMBOL) + 1))
                    .concat(CUSTOM_FIELD_SUFFIX);
        }

        return customField;
    }
}
