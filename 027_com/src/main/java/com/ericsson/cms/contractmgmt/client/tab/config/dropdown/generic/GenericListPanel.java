package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.generic;

import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.DropDownDataProvider;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.DropDownListPanel;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

/**
 * The page of a generic drop-down list (types, delivery methods, languages...): the drop-down list
 * page, whose anchor opens a record of the list by field type and record id.
 */
public class GenericListPanel extends DropDownListPanel<UiKeyNameRecord> {

    private final WidgetMenuItem.AnchorChangeListener genericAnchorChangeListener = new GenericAnchorChangeListener(this);

    public GenericListPanel(DropDownDataProvider<UiKeyNameRecord> dataProvider) {
        super(dataProvider);
    }

    @Override
    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return genericAnchorChangeListener;
    }
}
