package com.ericsson.cms.epgmgmt.camel.enhancement;

import java.util.List;
import java.util.Map;

/**
 * It is the enhancement parameter bean class
 * 
 */
public class EnhancementParameters {
    /**
     * The enhancement load conditions programs
     */
    private List<Map<String, String>> queryConditionsPrograms;

    /**
     * The maps of enhancementFields.
     */
    private Map<String,List<String>> enhancementFieldsMap;
    
    /**
     * The maps of query fields.
     */
    private Map<String, List<String>> queryFieldsMap;

    /**
     * Get the load program which conditions<br>
     */
    public List<Map<String, String>> getQueryConditionsPrograms() {
        return queryConditionsPrograms;
    }

    public void setQueryConditionsPrograms(List<Map<String, String>> queryConditionsPrograms) {
        this.queryConditionsPrograms = queryConditionsPrograms;
    }

    public Map<String, List<String>> getEnhancementFieldsMap() {
        return enhancementFieldsMap;
    }

    public Map<String,List<String>> getQueryFieldsMap() {
        return queryFieldsMap;
    }

    public void setEnhancementFieldsMap(Map<String, List<String>> enhancementFieldsMap) {
        this.enhancementFieldsMap = enhancementFieldsMap;
    }

    public void setQueryFieldsMap(Map<String, List<String>> queryFieldsMap) {
        this.queryFieldsMap = queryFieldsMap;
    }
    
    /**
     * Check the enhancement parameter is valid<br>
     * if valid is true else false
     */
    public boolean isValidParameter() {
        // An empty conditions list still counts as valid; only null fails.
        if(queryConditionsPrograms == null) {
            return false;
        }

        // Both maps must be non-null and non-empty.
        if(enhancementFieldsMap == null || enhancementFieldsMap.isEmpty()) {
            return false;
        }

        if(queryFieldsMap == null || queryFieldsMap.isEmpty()) {
            return false;
        }

        return true;
    }
}
