/*
 * Edits one validation rule: a condition tree, followed by a row that pairs an error level from a
 * drop-down with a message text box. One constructor starts a blank rule; the other keeps the
 * saved rule and predicate ids and restores the tree, message and level. The position box is
 * always read-only, and the delete button fires a RuleDeleteEvent. getRule rebuilds a
 * UiValidationRule from the tree, the trimmed message and the selected level. validate adds a
 * blank-or-too-long check of the message to the tree check, and after its first failure it updates
 * warnings each time the message changes.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiClause;
import com.ericsson.cms.epgmgmt.client.model.UiRule;
import com.ericsson.cms.epgmgmt.client.model.UiValidationRule;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiLogPredicate;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

/**
 * Validation rule custom implementation of CriteriaListingPanel
 */
public class EPGValidationRuleWidget extends CriteriaListingPanel implements IRuleForm {

    private static final String MESSAGE_STYLE = "big-txt-box";
    private static final String SMALL_TEXT = "small-txt";
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    /**
     * Final, so each constructor must create it before putTheUiTogether places it in the message
     * row.
     */
    private final TextBoxWidget actionText;
    /**
     * Filled by initializeActionDropDown, with one entry per UiRuleErrorLevelEnum constant.
     */
    private TypedListBoxWidget<String> actionsList;
    private int index;
    /**
     * -1 means unsaved; getRule passes both ids on, so an edited rule keeps its ids.
     */
    private long ruleId = -1;
    private long predicateId = -1;
    private ButtonWidget deleteButton;

    private TextBoxWidget indexWidget;

    /**
     * Stays null until the first failing validate; checking it ensures only one change handler is
     * ever added.
     */
    private HandlerRegistration actionTextChangeRegistration;

    public EPGValidationRuleWidget(int index) {
        operatorProvider = new RulesOperatorLimited();
        actionText = new TextBoxWidget();
        actionText.addStyleName(MESSAGE_STYLE);
        actionText.addStyleName(SMALL_TEXT);
        actionText.setMaxLength(500);
        this.index = index;
        // A null condition gives an empty tree.
        putTheUiTogether(null);
    }

    public EPGValidationRuleWidget(int index, UiRule<UiLogPredicate> rule) {
        this.ruleId = rule.getId();
        // rule and its log predicate must be non-null here.
        this.predicateId = rule.getLogPredicate().getId();
        operatorProvider = new RulesOperatorLimited();
        actionText = new TextBoxWidget();
        actionText.addStyleName(MESSAGE_STYLE);
        actionText.addStyleName(SMALL_TEXT);
        actionText.setMaxLength(500);
        this.index = index;
        putTheUiTogether(rule.createTree());
        // Must follow putTheUiTogether, which creates actionsList.
        setActionSelected(rule.getLogPredicate());
    }

    private void putTheUiTogether(IUITitleFilterNode condition) {
        // Must run first, because the message row below adds actionsList.
        initializeActionDropDown();
        getContainer().add(buildReorder());
        getContainer().add(super.getWarningMessageBox());

        HorizontalContainer hc = new HorizontalContainer();
        hc.getElement().getStyle().setWidth(100, Style.Unit.PCT);
        hc.add(new LabelWidget(constants.validationActionLabel()));
        deleteButton = deleteButton();
        if (deleteButton != null) {
            getContainer().add(deleteButton);
            hc.add(deleteButton);
            hc.setCellHorizontalAlignment(deleteButton, HasHorizontalAlignment.ALIGN_RIGHT);
        }
        getContainer().add(hc);

        initializeTree(condition);

        Label returnThisLabel = new Label(constants.returnThis() + " ");
        Label msgLabel = new Label(constants.message() + " ");

        HorizontalPanel messageRow = new HorizontalPanel();
        messageRow.setSpacing(3);
        messageRow.add(returnThisLabel);
        messageRow.add(actionsList);
        messageRow.add(msgLabel);
        messageRow.add(actionText);
        messageRow.setCellVerticalAlignment(returnThisLabel, HasVerticalAlignment.ALIGN_MIDDLE);
        messageRow.setCellVerticalAlignment(actionsList, HasVerticalAlignment.ALIGN_MIDDLE);
        messageRow.setCellVerticalAlignment(msgLabel, HasVerticalAlignment.ALIGN_MIDDLE);
        messageRow.setCellVerticalAlignment(actionText, HasVerticalAlignment.ALIGN_MIDDLE);

        getContainer().add(messageRow);

        getContainer().setStyleName("epg-criteria-panel-container");
        this.setStyleName("epg-criteria-panel");
    }

    private void initializeActionDropDown() {
        actionsList = new TypedListBoxWidget<String>();
        actionsList.setWidth("80px");
        actionsList.addStyleName(SMALL_TEXT);
        for (UiRuleErrorLevelEnum errorLevel : UiRuleErrorLevelEnum.values()) {
            String label = constants.getString(errorLevel.getLocalizeKey());
            // The visible text is localized, while the stored value is the one getRule later
            // passes to UiRuleErrorLevelEnum.valueOf.
            actionsList.addItem(label, errorLevel.toString());
        }
    }

    private Widget buildReorder() {
        SimpleContainer reorderContainer = new SimpleContainer();
        reorderContainer.setStyleName("rule-order-pos");
        indexWidget = new TextBoxWidget((index + 1) + "");
        indexWidget.setVisibleLength(4);
        indexWidget.setMaxLength(4);
        // Unlike the normalization widget, the position here can never be edited, and no reorder
        // event exists.
        indexWidget.setReadOnly(true);
        indexWidget.setStyleName("rule-order-noneditable");
        reorderContainer.add(indexWidget);
        return reorderContainer;
    }

    private void setActionSelected(UiLogPredicate predicate) {
        actionText.setText(predicate.getLogMessage());
        // Selects by the stored value, matching the second argument of addItem.
        actionsList.setSelectedItem(predicate.getErrorLevel().toString());
    }

    @Override
    public UiRule<?> getRule() {
        List<UiClause> tree = EPGPredicateListToClauseConvertor.getClauseList(getRoot());
        // The message is trimmed when building the rule; validate checks the trimmed text.
        UiLogPredicate predicate = new UiLogPredicate(StringUtils.trim(actionText.getText()));
        predicate.setErrorLevel(UiRuleErrorLevelEnum.valueOf(actionsList.getSelectedItem()));
        predicate.setId(predicateId);
        UiValidationRule rule = new UiValidationRule(ruleId);
        rule.setClauses(tree);
        rule.setPredicate(predicate);
        return rule;
    }

    private ButtonWidget deleteButton() {
        // Same rule as for normalization: Modify permission, or Create permission only while
        // ruleId is -1.
        if ((AuthManager.isAuthorized("EPGManager_Create") && this.ruleId == -1) || AuthManager.isAuthorized("EPGManager_Modify")) {
            ButtonWidget deleteButton = new ButtonWidget();
            deleteButton.setStyleName("epg-small-button epg-delete-button");
            deleteButton.setTitle(constants.buttonLabelDelete());
            deleteButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    fireEvent(new RuleDeleteEvent(EPGValidationRuleWidget.this));
                }
            });
            return deleteButton;
        } else {
            return null;
        }
    }

    @Override
    public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
        return this.addHandler(handler, RuleDeleteEvent.TYPE);
    }

    @Override
    public boolean validate() {
        boolean result = true;
        // Reset first, so a message that is now valid loses its earlier error state.
        actionText.clearErrorState();
        result = super.validate();
        // Checked after trimming, so a message of spaces only counts as blank.
        if (actionText.getText().trim().equals("")) {
            addError(constants.ruleValidationBlankMessage());
            actionText.addStyleName("pinkbox");
            // Starts live checking only after a failure, and adds the handler only once.
            watchActionText();
            actionText.setErrorState();
            result = false;
        } else if (actionText.getText().trim().length() > 1024) {
            addError(constants.ruleValidationTooLongMessage());
            actionText.addStyleName("pinkbox");
            watchActionText();
            actionText.setErrorState();
            result = false;
        }
        return result;
    }

    private void watchActionText() {
        if (actionTextChangeRegistration == null) {
            actionTextChangeRegistration = actionText.addChangeHandler(new ActionTextChangeHandler());
        }
    }

    private class ActionTextChangeHandler implements ChangeHandler {
        @Override
        public void onChange(ChangeEvent event) {
            // Clears all warning messages before re-checking, so only the current message problem
            // is shown.
            clearWarningMessages();
            if (actionText.getText().trim().equals("")) {
                addWarningMessage(constants.ruleValidationBlankMessage());
                actionText.addStyleName("pinkbox");
            } else if (actionText.getText().length() > 1024) {
                addWarningMessage(constants.ruleValidationTooLongMessage());
                actionText.addStyleName("pinkbox");
            } else {
                // A valid message drops the pink highlight; the error state set by validate stays
                // until the next validate clears it.
                actionText.removeStyleName("pinkbox");
            }
        }
    }

    public void setCurrentIndex(int index) {
        this.index = index;
        // One-based display: index 4 shows "5".
        indexWidget.setText((index + 1) + "");
    }

    public int getIndex() {
        return index;
    }

    public ButtonWidget getDeleteButton() {
        return this.deleteButton;
    }

}
