package com.ericsson.cms.epgmgmt.camel.processor.merger;

import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AdditionalGenericDataMerger extends AdditionalDataMerger {
    /**
     * Expected number of '|'-separated parts in a generic key.
     */
    protected static final int GENERIC_KEY_LENGTH = 3;

    @Override
    protected void mergeDetails() {
        // Copies an additional record unchanged, under its own key, when any primary key has the
        // same first '|' part; no columns are merged and nothing is logged.
        for (Map.Entry<String, Object[]> entry : additionalRecords.entrySet()) {
            String key = entry.getKey();
            Object[] value = entry.getValue();
            if (isParentKeyExists(primaryRecords.keySet(), key)) {
                primaryRecords.put(key, value);
            }
        }
    }

    /**
     * Selects the keys whose first '|' part is id, so id "12" does not select "123|x|y". A new map
     * is returned, so callers may remove from records while iterating it.
     */
    protected static Map<String, Object[]> getIdMatchedRecords(String id, Map<String, Object[]> records) {
        Map<String, Object[]> map = new HashMap<String, Object[]>();
        for (Map.Entry<String, Object[]> entry : records.entrySet()) {
            if (entry.getKey().startsWith(id + CombinedKeyUtil.SEPARATOR)) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    protected void mergeAdditionalGenerics(String primaryId, Map<String, Object[]> theAdditionals) {
        for (Map.Entry<String, Object[]> entry : theAdditionals.entrySet()) {
            // Split drops empty parts, so "A||x|y" counts as three parts; keys with any other
            // count are skipped.
            String[] genericKey = StringUtils.split(entry.getKey(), "|");
            if ((genericKey == null) || (genericKey.length != GENERIC_KEY_LENGTH))
                continue;
            // The first part is replaced, e.g. "A|x|y" with primaryId "B" becomes the combined key
            // of B, x and y.
            genericKey[0] = primaryId;
            String theNeedUpdatePrimaryRecordKey = CombinedKeyUtil.getCombinedKey(genericKey);
            primaryRecords.put(theNeedUpdatePrimaryRecordKey,
                    updateIdInValueArray(entry.getValue(), primaryId));
        }
    }

    /**
     * Writes id into column 0 of the array passed in; null and empty arrays are returned
     * untouched.
     */
    protected Object[] updateIdInValueArray(Object[] value, String id) {
        if ((value == null) || (value.length == 0)) {
            return value;
        }
        value[0] = id;
        return value;
    }

    /**
     * False for a blank key, since split gives null or no parts; otherwise any primary key
     * starting with the same first part counts.
     */
    private static boolean isParentKeyExists(Set<String> primaryRecordKeySet, String aKey) {
        boolean result = false;
        String[] aKeys = StringUtils.split(aKey, "|");
        if ((aKeys == null) || (aKeys.length == 0)) {
            return result;
        }
        for (String pKey : primaryRecordKeySet) {
            if (StringUtils.startsWith(pKey, aKeys[0] + CombinedKeyUtil.SEPARATOR)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
