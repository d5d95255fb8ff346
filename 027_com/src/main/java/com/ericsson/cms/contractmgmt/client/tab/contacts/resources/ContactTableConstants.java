/*
 * Localized texts for the contact pager: row and go-to labels and alerts for invalid input.
 */
package com.ericsson.cms.contractmgmt.client.tab.contacts.resources;

import com.google.gwt.i18n.client.Constants;

public interface ContactTableConstants extends Constants
{
    public String rowsPerPage();
    
    public String goToPage();

    public String invalidPageSize();

    public String invalidPageNumber();
}
