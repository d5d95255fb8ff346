/*
 * Builds the validation criteria tab. Each addWidgets call appends one validation rule editor and,
 * for users with create permission, a create button. Pressing that button removes it and calls
 * addWidgets again, so rules pile up as rows with a single button staying at the bottom. A rule's
 * delete event removes that rule's widget from the container.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.events.RuleDeleteEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.model.enumeration.RuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGUIAction;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGValidationRule;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.ArrayList;
import java.util.List;

public class ValidationCriteriaContainer extends RulesContentContainer {

    public ValidationCriteriaContainer(AbstractRulesDetailView parent) {
        super(parent);
    }

    @Override
    protected void addWidgets() {

        // The action list is rebuilt on every call with one entry per error level, in enum
        // declaration order.
        List<EPGUIAction> cachedActions = new ArrayList<EPGUIAction>();


        for (RuleErrorLevelEnum ruleActions : RuleErrorLevelEnum.values()) {
            cachedActions.add(new EPGUIAction(ruleActions.toString()));
        }

        // A static call that is not tied to one rule widget; it runs before the new rule is built,
        // on every addWidgets call.
        EPGValidationRule.setCachedActions(cachedActions);

        final EPGValidationRule ruleWidget = new EPGValidationRule(UiCriteriaMode.EPISODE);
        // Each rule gets its own handler, which removes whichever rule raised the delete event.
        ruleWidget.addDeleteHandler(getRuleDeleteHandler());
        mainContainer.add(ruleWidget);

        // Without the create permission no button is added, so the tab keeps only the first rule
        // editor.
        if (ClientAuthorizationManager.isAuthorized("EPGManager_Create")) {

            final ButtonWidget createButton = new ButtonWidget(constants.buttonLabelCreate());
            createButton.addStyleDependentName("act-towards-save-button");
            createButton.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    handleCreate(createButton);
                }
            });

            mainContainer.add(createButton);
        }
    }

    /**
     * The old button is removed first because addWidgets appends a new one after the new rule;
     * after two clicks the order is rule, rule, rule, button.
     */
    private void handleCreate(ButtonWidget createButton) {

        mainContainer.remove(createButton);
        addWidgets();
    }

    private RuleDeleteHandler getRuleDeleteHandler() {
        return new RuleDeleteHandler() {

            @Override
            public void ruleDeleted(RuleDeleteEvent event) {

                // The cast needs the event's rule to be the widget added to mainContainer in
                // addWidgets.
                mainContainer.remove((Widget) event.getRule());

            }
        };
    }
}
