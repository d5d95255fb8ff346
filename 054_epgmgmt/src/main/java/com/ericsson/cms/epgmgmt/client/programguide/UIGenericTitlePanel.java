/*
 * Header row for the generic list: it overrides buildGUI to show localized name and value column
 * labels instead of text boxes. It reuses the same parent-cell classes so the columns line up with
 * the data rows, and returns true from isTitle.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.user.client.ui.Label;

public class UIGenericTitlePanel extends UIGenericDataPanel {
    private Label nameLabel;
    private Label valueLabel;

    protected void buildGUI() {

        nameLabel = WidgetUtils.createLabel(constants.pgGenericTitleName());
        valueLabel = WidgetUtils.createLabel(constants.pgGenericTitleValue());

        hp.add(nameLabel);
        hp.add(valueLabel);

        nameLabel.getElement().getParentElement().addClassName("pg_generic_name");
        valueLabel.getElement().getParentElement().addClassName("pg_generic_value");
    }

    public boolean isTitle() {
        return true;
    }
}
