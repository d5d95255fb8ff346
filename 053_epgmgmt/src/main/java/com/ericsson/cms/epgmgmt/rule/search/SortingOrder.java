/*
 * The two directions a sort parameter can request.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public enum SortingOrder {

    ASCENDING,
    
    DESCENDING
}
