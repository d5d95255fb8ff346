package com.ericsson.cms.contractmgmt.client.tab.contacts.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.CellTable;

/**
 * Overrides the default cell table look with its own CSS and sort icons.
 */
public interface ContactTableResources extends CellTable.Resources
{
    public interface ContactTableStyle extends CellTable.Style
    {
        /**
         * No style overrides.
         */
    }
    
    /**
     * The styles used in this widget.
     */
    @ClientBundle.Source(
    { CellTable.Style.DEFAULT_CSS, "cms_contacts_celltable.css" })
    ContactTableStyle cellTableStyle();
    
    /**
     * An image indicating an ascending sort.
     */
    @ClientBundle.Source("icon_sorting_asc.png")
    ImageResource cellTableSortAscending();

    /**
     * An image indicating an descending sort.
     */
    @ClientBundle.Source("icon_sorting_desc.png")
    ImageResource cellTableSortDescending();
}
