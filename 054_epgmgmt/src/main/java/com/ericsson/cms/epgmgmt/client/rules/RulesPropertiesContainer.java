package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The properties tab panel for a Rule group.
 */
public class RulesPropertiesContainer extends RulesContentContainer {

    private TextBoxWidget ruleNameTxtBox;
    private CheckBoxWidget chkEnabled;
    private UiRuleGroup ruleGroup;

    /**
     * Creates the Rules Properties container.
     * 
     * @param parent
     *            the parent detail view
     * @param isNormalization
     *            true if the container belongs to a normalization rule group
     */
    public RulesPropertiesContainer(final AbstractRulesDetailView parent, final boolean isNormalization) {
        super(parent, isNormalization);
    }

    /**
     * Initializes the rules properties container.
     * 
     * @param ruleGroup
     *            the edited UIRuleGroup
     */
    public void init(UiRuleGroup ruleGroup) {

        this.ruleGroup = ruleGroup;
        // This needs createWidgets to have run already, since that is where the text box and
        // checkbox are created.
        ruleNameTxtBox.setValue(ruleGroup.getName());
        chkEnabled.setValue(ruleGroup.getEnabled());
    }

    @Override
    protected Widget createWidgets() {

        VerticalContainer nameContainer = new VerticalContainer();
        nameContainer.setSpacing(10);

        // Create an information label explaining what the rule name is expected to be.
        LabelWidget ruleNameLbl = new LabelWidget(CONSTANTS.ruleNameTips());
        nameContainer.add(ruleNameLbl);

        // Create the rule name text box
        ruleNameTxtBox = new TextBoxWidget();
        ruleNameTxtBox.setPlaceHolder(CONSTANTS.rulePropertiesNamePlaceholder());
        // The name is capped at 50 characters in the input.
        ruleNameTxtBox.setMaxLength(50);
        nameContainer.add(ruleNameTxtBox);

        // Create the rule enable checkbox
        chkEnabled = new CheckBoxWidget(CONSTANTS.epgRuleEnabled());
        nameContainer.add(chkEnabled);

        return nameContainer;
    }

    /**
     * Updates the edited UIRuleGroup with the user input data.
     */
    public void populate() {
        // The text is copied as typed. Only validate checks that it is not blank.
        ruleGroup.setName(ruleNameTxtBox.getText());
        ruleGroup.setEnabled(chkEnabled.getValue());
    }

    @Override
    public boolean validate() {

        // Any earlier error is cleared first, so a corrected name no longer shows one.
        ruleNameTxtBox.clearErrorState();

        // A blank name marks the field and reports the error to the parent view. Validation never
        // changes the group itself.
        if (StringUtils.isBlank(ruleNameTxtBox.getText())) {
            getParentDetailView().setErrorMessage(MESSAGES.ruleGroupNameRequired());
            ruleNameTxtBox.setErrorState(MESSAGES.ruleGroupNameRequired());
            return false;
        }

        return true;
    }
}
