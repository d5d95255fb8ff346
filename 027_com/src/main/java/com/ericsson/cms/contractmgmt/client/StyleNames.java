package com.ericsson.cms.contractmgmt.client;

/**
 * CSS Class names for com.ericsson.cms.contractmgmt.client package.  
 */
public interface StyleNames {
    /**
     * Style for ordinary data cells, kept apart from the style that marks expired dates.
     */
    public static final String NORMAL_TABL_CELL_STYLE = "table-data-text";

    public static final String EXPIRED_DATE_STYLE = "cell-Expired";

}
