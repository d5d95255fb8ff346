/*
 * Lists the kinds of custom rules, validation and normalization for ingest, export or both, and
 * supports lookup from a name string.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

public enum UiCustomRuleType implements IsSerializable
{
    VALIDATION,
    INGEST_NORMALIZATION,
    EXPORT_NORMALIZATION,
    ALL_NORMALIZATION;

    private final static Map<String, UiCustomRuleType> internalMap = new HashMap<String, UiCustomRuleType>();

    static {
        internalMap.put(VALIDATION.name(), VALIDATION);
        internalMap.put(INGEST_NORMALIZATION.name(), INGEST_NORMALIZATION);
        internalMap.put(EXPORT_NORMALIZATION.name(), EXPORT_NORMALIZATION);
        internalMap.put(ALL_NORMALIZATION.name(), ALL_NORMALIZATION);
    }

    /**
     * Matches exact constant names only, so "VALIDATION" finds a constant while "validation", null
     * or any unknown text returns null.
     */
    public static UiCustomRuleType getValue(final String key) {
        return internalMap.get(key);
    }
}
