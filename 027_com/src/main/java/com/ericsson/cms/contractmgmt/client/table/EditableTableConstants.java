package com.ericsson.cms.contractmgmt.client.table;

import com.google.gwt.i18n.client.Constants;

/**
 * Constant interface for the Editable Table.
 *
 */
public interface EditableTableConstants extends Constants {
    /**
     * Each method name is the key looked up in the matching properties file by GWT's Constants
     * mechanism.
     */
    public String rowsPerPage();
    public String goToPage();

    // Error msgs
    public String invalidPageSize();
    public String invalidPageNumber();    
}
