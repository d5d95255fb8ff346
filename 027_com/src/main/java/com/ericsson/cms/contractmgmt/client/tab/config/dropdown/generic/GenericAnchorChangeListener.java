/*
 * Handles anchor changes from a widget menu item for a GenericListPanel. An anchor containing both
 * fieldType and recordId resets the panel's table and is walked as parameters. Any other anchor,
 * null included, goes to the table's setAnchor.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.generic;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

public class GenericAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener{
	
    private static final String FIELD_TYPE = "fieldType";
    private static final String RECORD_ID = "recordId";
    private static final String PARAMETER_DELIMITER = "&";
    private static final String VALUE_DELIMITER = "=";
    
    private final GenericListPanel widget;

    public GenericAnchorChangeListener(GenericListPanel listPanel) {
        widget = listPanel;
    }

    @Override
	public void anchorChanged(String anchor) {
        // Both keys are matched as substrings anywhere in the anchor, so the order or position of
        // the keys does not matter.
        if (anchor != null && anchor.contains(FIELD_TYPE) && anchor.contains(RECORD_ID)) {
            widget.getTable().reset();
            // The first character is dropped before splitting, so "xfieldType=3&recordId=7" yields
            // the pairs fieldType=3 and recordId=7.
            anchor = anchor.substring(1);
            String[] params = anchor.split(PARAMETER_DELIMITER);
            for (String p: params) {
                String[] paramValue = p.split(VALUE_DELIMITER);
                if (paramValue[0].equalsIgnoreCase(FIELD_TYPE)) {
                    Long.parseLong(paramValue[1]);
                } else if (paramValue[0].equalsIgnoreCase(RECORD_ID)) {
                    Long.parseLong(paramValue[1]);
                }
            }
        } else {
            widget.getTable().setAnchor(anchor);
        }
    }
}
