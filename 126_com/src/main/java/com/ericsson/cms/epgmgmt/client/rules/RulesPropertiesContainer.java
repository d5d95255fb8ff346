/*
 * Fills the properties tab of a rules detail view with one row: a rule set name label, a name text
 * box and an enabled check box, placed in the inherited main container.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class RulesPropertiesContainer extends RulesContentContainer {


    public RulesPropertiesContainer(AbstractRulesDetailView parent) {
        super(parent);
    }

    @Override
    protected void addWidgets() {

        HorizontalContainer nameContainer = new HorizontalContainer();
        nameContainer.setSpacing(10);
        
        // The widgets are held only in local variables, so after this method they can be reached
        // only through the container's widget tree.
        LabelWidget ruleNameLbl = new LabelWidget("Rule Set Name");
        nameContainer.add(ruleNameLbl);
        
        TextBoxWidget ruleNameTxtBox = new TextBoxWidget();
        nameContainer.add(ruleNameTxtBox);
        
        CheckBoxWidget chkEnabled = new CheckBoxWidget("Enabled");
        nameContainer.add(chkEnabled);
                
        mainContainer.add(nameContainer);

    }
}
