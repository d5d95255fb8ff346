package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

/**
 * Defines sort order
 * 
 */
public enum UISortOrder {
    /** Ascending */
    ASCENDING,
    /** Descending */
    DESCENDING;

    /**
     * Returns sort order
     * @param sortOrder  
     * @return  sort order key
     */
    public static UISortOrder getSortOrder(String sortOrder) {
        // Null defaults to DESCENDING. Any other text must match a constant name exactly, or
        // valueOf throws IllegalArgumentException.
        if (sortOrder != null) {
            return UISortOrder.valueOf(sortOrder);
        }
        return UISortOrder.DESCENDING;
    }
}
