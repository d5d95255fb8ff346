package com.ericsson.cms.contractmgmt.client.tab.config.dropdown;

import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

/**
 * Resets the drop-down table when the anchor names a record id; otherwise it passes the anchor to
 * the table.
 */
public class DropDownAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {

    /**
     * Name of the record id parameter in the anchor.
     */
    private static final String RECORD_ID = "recordId";

    /**
     * Delimiter character between each parameter.
     */
    private static final String PARAMETER_DELIMITER = "&";

    /**
     * Delimiter character between a parameter name and its value.
     */
    private static final String VALUE_DELIMITER = "=";

    /**
     * Widget that listen for anchor changes.
     */
    private final DropDownListPanel widget;

    public DropDownAnchorChangeListener(DropDownListPanel listPanel) {
        this.widget = listPanel;
    }

    /**
     * Anchor has changed.
     *
     * @param anchor Anchor hash value
     */
    @Override
    public void anchorChanged(String anchor) {
        // Matches "recordId" anywhere in the anchor, not only as a parameter name.
        if (anchor != null && anchor.contains(RECORD_ID)) {
            // Reset the table.
            widget.getTable().reset();

            // Drops the first character, taken to be the leading hash. For example
            // "#recordId=5&x=1" splits into "recordId=5" and "x=1".
            anchor = anchor.substring(1);
            String[] params = anchor.split(PARAMETER_DELIMITER);
            for (String p : params) {
                String[] paramValue = p.split(VALUE_DELIMITER);
                if (paramValue.length > 1 && paramValue[0].equalsIgnoreCase(RECORD_ID)) {
                    // The parsed id is not used; non-numeric text and a parameter with no value
                    // are ignored.
                    try {
                        Long.parseLong(paramValue[1]);
                    } catch (NumberFormatException e) {
                        // Not a numeric id; nothing to do.
                    }
                }
            }
        } else {
            widget.getTable().setAnchor(anchor);
        }
    }
}
