package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.model.UiRule;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationRule;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiPredicate;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGValidationRuleWidget;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The ValidationCriteriaContainer is the UI container for the rules on the
 * validations STEP of the rule wizard.
 * 
 * The UI holds a vertical container that keeps one rule widget per rule. There
 * is always at least one rule. Each new rule is added below the existing rules.
 * At the bottom of the page, the CREATE button allows the user to add a rule.
 * Each rule widget has a DELETE button.
 * 
 * The add button is only available if the user has rights to modify epg rules,
 * or rights to create epg rules when the rule group has no saved rules.
 * 
 * There is a limit of MAX_RULE_NUMBER on the number of rules in the screen.
 * 
 */
public class ValidationCriteriaContainer extends RulesContentTreeContainer {

    /**
     * Upper bound on rule widgets. The create button is hidden once the count reaches this value
     * and shown again when a delete brings it below.
     */
    private final static int MAX_RULE_NUMBER = 10;

    private List<EPGValidationRuleWidget> validationRulePanels;
    private ButtonWidget createButton;
    private VerticalContainer verticalContainer;
    private UiValidationGroup ruleGroup;

    public ValidationCriteriaContainer(final AbstractRulesDetailView parent,
                                       final long partnerId) {
        super(parent, partnerId, false);
    }

    @Override
    protected Widget createWidgets() {
        // The list and the vertical container hold the same rule widgets in the same order. A
        // widget's list position is its rule index, used for renumbering and in error messages.
        validationRulePanels = new ArrayList<EPGValidationRuleWidget>();
        verticalContainer = new VerticalContainer();

        return verticalContainer;
    }

    /**
     * The init method is called by the view when a record is loaded. If the
     * record is not new, there will be data in this group.
     * 
     * @param grp
     *            the record that represents the current validation group
     */
    public void init(final UiValidationGroup grp) {
        ruleGroup = grp;
        createTreeDefinitions();
    }

    @Override
    protected void createRuleUI() {
        // With no saved rules, one blank rule is shown, so the page always starts with at least
        // one rule.
        if (getParentDetailView().getRuleGroup().getRules().isEmpty()) {
            createEmptyRule();
        } else {
            for (UiRule<? extends UiPredicate> rule : ruleGroup.getRules()) {
                // Each widget gets its list position as its index, so the first rule is 0.
                final EPGValidationRuleWidget ruleWidget = new EPGValidationRuleWidget(
                        validationRulePanels.size(),
                        (UiRule) rule
                        );
                ruleWidget.addDeleteHandler(getRuleDeleteHandler());
                validationRulePanels.add(ruleWidget);
                verticalContainer.add(ruleWidget);
            }
            // A lone rule keeps its delete button hidden, so the last rule on the page cannot be
            // deleted.
            if ((validationRulePanels.size() == 1)
                && (validationRulePanels.get(0).getDeleteButton() != null)) {
                validationRulePanels.get(0).getDeleteButton().setVisible(false);
            }
        }
        // The button is added after all rules so it sits at the bottom. addCreateButton leaves
        // createButton null when the user lacks the rights, hence the null check.
        addCreateButton();
        if (createButton != null && validationRulePanels.size() >= MAX_RULE_NUMBER) {
            createButton.setVisible(false);
        }
    }

    /**
     * Add a new rule section to the page below the existing ones.
     */
    private void createEmptyRule() {
        final EPGValidationRuleWidget ruleWidget = new EPGValidationRuleWidget(
                validationRulePanels.size());
        ruleWidget.addDeleteHandler(getRuleDeleteHandler());
        validationRulePanels.add(ruleWidget);
        verticalContainer.add(ruleWidget);
        // The first rule's delete button is hidden while it is the only rule and shown again once
        // a second rule exists.
        if ((validationRulePanels.size() == 1)
            && (validationRulePanels.get(0).getDeleteButton() != null)) {
            validationRulePanels.get(0).getDeleteButton().setVisible(false);
        } else if ((validationRulePanels.size() > 1)
                   && validationRulePanels.get(0).getDeleteButton() != null) {
            validationRulePanels.get(0).getDeleteButton().setVisible(true);
        }
    }

    /**
     * Creates a button that will be located at the bottom of the containing
     * stack layout
     */
    private void addCreateButton() {
        // The Modify right always allows adding rules. The Create right allows it only when the
        // detail view's rule group has no saved rules.
        if ((AuthManager.isAuthorized("EPGManager_Create") &&
             getParentDetailView().getRuleGroup().getRules().isEmpty())
            || AuthManager.isAuthorized("EPGManager_Modify")) {
            createButton = new ButtonWidget();
            createButton.setStyleName("epg-small-button epg-add-button");
            createButton.setTitle(CONSTANTS.buttonLabelCreate());
            createButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    handleCreate(createButton);
                }
            });
            verticalContainer.add(createButton);
            verticalContainer.setCellHorizontalAlignment(createButton,
                    HasHorizontalAlignment.ALIGN_RIGHT);
        }
    }

    /**
     * Handle the user's request to add a new rule just above the button.
     * 
     * @param button
     *            the button to place below the new rule
     */
    private void handleCreate(final ButtonWidget button) {
        // The button is removed and re-added so it stays below the new rule. Its alignment must be
        // set again after it is re-added.
        verticalContainer.remove(button);
        createEmptyRule();
        verticalContainer.add(button);
        verticalContainer.setCellHorizontalAlignment(button,
                HasHorizontalAlignment.ALIGN_RIGHT);
        // At MAX_RULE_NUMBER rules the button hides until a rule is deleted.
        if (validationRulePanels.size() >= MAX_RULE_NUMBER) {
            button.setVisible(false);
        }
    }

    /**
     * @return the handler that removes a deleted rule widget from the page and
     *         renumbers the rules that follow it
     */
    private RuleDeleteHandler getRuleDeleteHandler() {
        return new RuleDeleteHandler() {
            @Override
            public void ruleDeleted(final RuleDeleteEvent event) {
                final EPGValidationRuleWidget rule = (EPGValidationRuleWidget) event
                        .getRule();
                // The widget is removed from both the list and the container so the two stay in
                // step.
                validationRulePanels.remove(rule);
                verticalContainer.remove(rule);
                if (createButton != null && validationRulePanels.size() < MAX_RULE_NUMBER) {
                    createButton.setVisible(true);
                }

                // If we are deleting a rule in the middle of the list, then we
                // need to update
                // the index of the rules that follow (so that the names are
                // consistent).
                int ruleIndex = rule.getIndex();
                // Only widgets after the deleted one change position. For example, deleting index
                // 1 from indexes 0, 1, 2 leaves two widgets, and the last one is renumbered from 2
                // to 1.
                if (ruleIndex < validationRulePanels.size()) {
                    for (int i = ruleIndex; i < validationRulePanels.size(); i++) {
                        final EPGValidationRuleWidget currRule = validationRulePanels
                                .get(i);
                        currRule.setCurrentIndex(i);
                    }
                }
                // When one rule remains, its delete button is hidden again.
                if ((validationRulePanels.size() == 1)
                    && (validationRulePanels.get(0).getDeleteButton() != null)) {
                    validationRulePanels.get(0).getDeleteButton()
                        .setVisible(false);
                }
            }
        };
    }

    /**
     * Retrieve the rule data from the container.
     * 
     * @return the rules in a list of UiValidationRule objects
     */
    public List<UiValidationRule> getRules() {
        // Rules come back in on-screen order, because the list mirrors the container.
        final List<UiValidationRule> rules = new ArrayList<UiValidationRule>();
        for (EPGValidationRuleWidget rulePanel : validationRulePanels) {
            rules.add((UiValidationRule) rulePanel.getRule());
        }
        return rules;
    }

    @Override
    protected boolean validate() {
        // An empty rule list fails before any individual rule is checked.
        if (validationRulePanels == null || validationRulePanels.size() == 0) {
            getParentDetailView().setErrorMessage(
                    MESSAGES.ruleGroupRuleRequired());
            return false;
        }

        boolean valid = true;
        // Every rule is validated without stopping at the first failure, so the message can list
        // all rules that have errors.
        for (EPGValidationRuleWidget rulePanel : validationRulePanels) {
            // Old errors are cleared so a repeated validation reports only current problems.
            rulePanel.getErrors().clear();
            if (!rulePanel.validate()) {
                valid = false;
            }
        }
        if (!valid) {
            showErrorMessage();
        }
        return valid;
    }

    private void showErrorMessage() {
        final StringBuilder builder = new StringBuilder(200);

        builder.append(MESSAGES.ruleGroupValidationCriteriaFix());

        for (EPGValidationRuleWidget rule : validationRulePanels) {
            // Rules without errors are left out of the message.
            if (rule.getErrors().isEmpty()) {
                continue;
            }
            // Rules are numbered from 1 for display, so index 2 shows as rule 3.
            builder.append(MessageAreaUtils.buildMessages(
                    MESSAGES.ruleGroupErrorFixBullet() +
                    (rule.getIndex() + 1) +
                    ":", new ArrayList<String>(rule.getErrors()),
                    "</br>"));
        }
        getParentDetailView().setErrorHTML(builder.toString());
    }
}
