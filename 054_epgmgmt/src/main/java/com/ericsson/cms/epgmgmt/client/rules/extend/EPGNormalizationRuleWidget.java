/*
 * Edits one normalization rule as a GWT panel: a condition tree inherited from
 * CriteriaListingPanel, followed by a vertical list of update-action boxes. The constructor stores
 * the loaded rule's data, then builds the UI in a fixed order: position box, warning box, header
 * with an optional delete button, condition tree, action list. Typing a new position fires a
 * RuleReorderEvent, and the delete button fires a RuleDeleteEvent; listeners subscribe through
 * addReorderHandler and addDeleteHandler. getRule rebuilds a UiNormalizationRule from the current
 * tree and action boxes, and each add or remove of a box refreshes which boxes show add and remove
 * buttons.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderHandler;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiClause;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationRule;
import com.ericsson.cms.epgmgmt.client.model.UiRule;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiUpdatePredicate;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public class EPGNormalizationRuleWidget extends CriteriaListingPanel implements IEPGNormalizationRuleForm {

    /**
     * Upper bound on action boxes: once the count reaches this value, no box shows an add button.
     */
    private static final int MAX_UPDATE_ACTIONS = 5;
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    /**
     * Condition tree built from the loaded rule; it stays null for a new rule and is passed as is
     * to initializeTree.
     */
    private IUITitleFilterNode rule;
    private final VerticalContainer actionBoxes = new VerticalContainer();
    private TextBoxWidget indexWidget;
    /**
     * Zero-based position of the rule; the text box shows index + 1.
     */
    private int index;
    /**
     * -1 marks a rule that has not been saved; deleteButton uses it to decide whether Create
     * permission is enough, and getRule copies it into the rebuilt rule.
     */
    private long ruleId = -1;
    /**
     * Kept only so initializeActions can recreate the saved predicates; null means a new rule that
     * starts with one empty action.
     */
    private UiNormalizationRule normalizationRule = null;

    private ButtonWidget deleteButton;

    /**
     * @param index
     *            Current index of Rule
     */
    public EPGNormalizationRuleWidget(int index, boolean enableReordering) {
        // A null rule gives a new rule: empty tree, ruleId -1 and one default action.
        this(null, index, enableReordering);
    }

    /**
     * @param index
     *            Current index of Rule
     */
    public EPGNormalizationRuleWidget(UiNormalizationRule rule, int index, boolean enableReordering) {
        // These fields must be set before putTheUiTogether, which reads rule, ruleId and
        // normalizationRule.
        if (rule != null) {
            this.normalizationRule = rule;
            this.rule = rule.createTree();
            this.ruleId = rule.getId();
        }
        maxLevels = 2;
        operatorProvider = new RulesOperatorLimited();
        this.index = index;
        putTheUiTogether();
        // Must follow putTheUiTogether, because indexWidget is only created inside buildReorder.
        enableReorder(enableReordering);
    }

    private Widget buildReorder() {
        SimpleContainer reorderContainer = new SimpleContainer();
        reorderContainer.setStyleName("rule-order-pos");
        // Shown one-based: index 2 displays "3".
        indexWidget = new TextBoxWidget((index + 1) + "");
        indexWidget.setVisibleLength(4);
        indexWidget.setMaxLength(4);
        indexWidget.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                String text = indexWidget.getText();
                int newIndex;
                try {
                    // Converts the typed one-based value back to zero-based, so "3" becomes 2; the
                    // result is not range-checked here.
                    newIndex = Integer.parseInt(text) - 1;
                } catch (NumberFormatException ex) {
                    // Non-numeric input restores the current position and fires no event.
                    indexWidget.setText((index + 1) + "");
                    return;
                }
                // Only requests the move; the widget's own index changes when a handler later
                // calls setCurrentIndex.
                fireEvent(new RuleReorderEvent(EPGNormalizationRuleWidget.this, newIndex));
            }
        });
        reorderContainer.add(indexWidget);
        return reorderContainer;
    }

    @Override
    public void enableReorder(boolean reorderEnabled) {
        // A read-only box cannot be edited, so no reorder events come from it.
        indexWidget.setReadOnly(!reorderEnabled);
        String style = reorderEnabled ? "rule-order-editable" : "rule-order-noneditable";
        // setStyleName replaces every style name on the box, so only one of the two styles is ever
        // applied.
        indexWidget.setStyleName(style);
    }

    private void putTheUiTogether() {
        // Clears the container so that it holds only the widgets added below.
        getContainer().clear();

        getContainer().add(buildReorder());
        getContainer().add(super.getWarningMessageBox());

        HorizontalContainer hc = new HorizontalContainer();
        hc.getElement().getStyle().setWidth(100, Style.Unit.PCT);

        hc.add(new LabelWidget(constants.normalizationPanelLabel1()));
        // Null when the user lacks the needed permission; the header then holds only the label.
        deleteButton = deleteButton();
        if (deleteButton != null) {
            getContainer().add(deleteButton);
            hc.add(deleteButton);
            hc.setCellHorizontalAlignment(deleteButton, HasHorizontalAlignment.ALIGN_RIGHT);
        }
        getContainer().add(hc);

        // rule is null for a new rule, which gives an empty condition tree.
        initializeTree(rule);

        getContainer().add(new LabelWidget(constants.normalizationPanelLabel2()));
        getContainer().add(actionBoxes);
        // Runs after actionBoxes is in the container; it fills the list with saved or default
        // actions.
        initializeActions();

        getContainer().setStyleName("epg-criteria-panel-container");
        this.setStyleName("epg-criteria-panel");
    }

    private ButtonWidget deleteButton() {
        // Delete is offered with Modify permission, or with Create permission only while the rule
        // is unsaved (ruleId -1).
        if ((AuthManager.isAuthorized("EPGManager_Create") && this.ruleId == -1) || AuthManager.isAuthorized("EPGManager_Modify")) {
            ButtonWidget deleteButton = ButtonFactory.createDeleteRuleSmallImageButton(constants.buttonLabelDelete(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    fireEvent(new RuleDeleteEvent(EPGNormalizationRuleWidget.this));
                }
            });
            return deleteButton;
        } else {
            return null;
        }
    }

    private void initializeActions() {
        if (normalizationRule == null) {
            // for adding a new Normalization Rule, add one predicate by default
            addAction();
        } else {
            for (UiChangeCausingPredicate p : normalizationRule.getPredicates()) {
                // Assumes every predicate of a normalization rule is a UiUpdatePredicate; any
                // other type throws ClassCastException here.
                UiUpdatePredicate predicate = (UiUpdatePredicate) p;
                EPGNormalizationActionBox abox = new EPGNormalizationActionBox(predicate, this);
                actionBoxes.add(abox);
            }
            // Called once, after all boxes are added, so the buttons reflect the final count.
            adjustUpdateActionControlButton();
        }
    }

    /**
     * Appends an empty action box that is bound to this widget, then refreshes the add and remove
     * buttons.
     */
    public void addAction() {
        EPGNormalizationActionBox abox = new EPGNormalizationActionBox(this);
        actionBoxes.add(abox);
        adjustUpdateActionControlButton();
    }

    /**
     * Removes the given box, then recomputes the buttons for the new count.
     */
    public void removeAction(Widget w) {
        actionBoxes.remove(w);
        adjustUpdateActionControlButton();
    }

    @Override
    public void setCurrentIndex(int index) {
        this.index = index;
        // Keeps the displayed text in step: setCurrentIndex(0) shows "1".
        indexWidget.setText((index + 1) + "");
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public boolean canChangePredicateRow(final PredicateRow row) {
        String msg = constants.ruleValidationRemoveActionBeforeChange();
        // Drops any earlier warning for this case; the method then returns true on every path, so
        // no row change is blocked.
        removeWarningMessage(msg);
        if (getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1) {
            return true;
        }
        return true;
    }

    /**
     * Both hooks are left empty, so tree edits and removals trigger nothing extra here.
     */
    @Override
    public void notifyChange(final TreeItem item, IFieldTreeObject oldObject) {
    }

    @Override
    public void notifyRemoval(final IFieldTreeObject treeObject) {
    }

    @Override
    public UiRule<?> getRule() {
        // Clauses come from the live tree, not from the loaded rule, so unsaved edits are
        // included.
        List<UiClause> tree = EPGPredicateListToClauseConvertor.getClauseList(getRoot());
        UiNormalizationRule uiRule = new UiNormalizationRule();
        uiRule.setId(ruleId);
        uiRule.setClauses(tree);
        for (int i = 0; i < actionBoxes.getWidgetCount(); i++) {
            EPGNormalizationActionBox actionBox = ((EPGNormalizationActionBox) actionBoxes.getWidget(i));
            UiChangeCausingPredicate predicate = actionBox.getPredicate();
            // Predicate order follows the on-screen order: the third box gets ordering 2.
            predicate.setOrdering(i);
            uiRule.addPredicate(predicate);
        }
        // The rule's ordering is its current zero-based position.
        uiRule.setOrdering(getIndex());
        return uiRule;
    }

    @Override
    public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
        // Registered on this widget, so it receives the RuleDeleteEvent fired by its own delete
        // button.
        return this.addHandler(handler, RuleDeleteEvent.TYPE);
    }

    @Override
    public HandlerRegistration addReorderHandler(RuleReorderHandler handler) {
        return this.addHandler(handler, RuleReorderEvent.TYPE);
    }

    @Override
    public boolean validate() {
        boolean result = true;
        // The result of the tree check replaces the initial true.
        result = super.validate();
        if (actionBoxes.getWidget(0) != null) {
            for (int i = 0; i < actionBoxes.getWidgetCount(); i++) {
                EPGNormalizationActionBox abox = ((EPGNormalizationActionBox) actionBoxes.getWidget(i));
                // The loop does not stop at the first failure, so validate runs on every box.
                if (abox == null || !abox.validate()) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public ButtonWidget getDeleteButton() {
        return this.deleteButton;
    }

    private void adjustUpdateActionControlButton() {
        for (int i = 0; i < actionBoxes.getWidgetCount(); i++) {
            EPGNormalizationActionBox actionBox = ((EPGNormalizationActionBox) actionBoxes.getWidget(i));
            // With a single box the remove button is hidden, so that last action cannot be
            // removed.
            boolean showRemoveButton = actionBoxes.getWidgetCount() == 1 ? false : true;
            actionBox.setRemoveButtonVisible(showRemoveButton);
            // Add is hidden on every box first, so that the step below leaves it on the last box
            // at most.
            actionBox.setAddButtonVisible(false);
        }
        // With 3 boxes, row 2 shows the add button; with 5 boxes, none does.
        if (actionBoxes.getWidgetCount() < MAX_UPDATE_ACTIONS) {
            int row = actionBoxes.getWidgetCount() - 1;
            EPGNormalizationActionBox actionBox = ((EPGNormalizationActionBox) actionBoxes.getWidget(row));
            actionBox.setAddButtonVisible(true);
        }
    }
    @Override
	public void clearError()
    {
    	// Empties the inherited error set that getErrors returns.
    	this.getErrors().clear();
    }
}
