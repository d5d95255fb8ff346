/*
 * A GWT form for one EPG normalization rule, built on the inherited criteria tree editor, which
 * supplies the conditions. It adds one action box that says what to update, an index box for
 * reordering, and a delete button when the user is authorized. The constructor builds the layout
 * through putTheUiTogether and then sets whether the index can be edited. Tree edits reach
 * notifyChange and notifyRemoval, which keep the variables map and every action box in step.
 * getRule turns the root predicates and the first action box into a UiNormalizationRule, while
 * reorder and delete requests go out as events to the registered handlers.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.CriteriaPanelType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderHandler;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UiClause;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationRule;
import com.ericsson.cms.epgmgmt.client.model.UiRule;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiPredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiUpdatePredicate;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EPGNormalizationRule extends CriteriaListingPanel implements IEPGNormalizationRuleForm {
	// ==== constants ======================================================================
	private final EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);

	// ==== private =========================================================================
	private IUITitleFilterNode rule;
	private final VerticalContainer actionBoxes = new VerticalContainer();
	/**
	 * Maps each matchable LHS tree object that supports actions (itself or through a descendant)
	 * to its tree item; its values are handed to each action box when it is created, and an entry
	 * is dropped once its object leaves the root.
	 */
	private final Map<IFieldTreeObject, TreeItem> variables = new HashMap<IFieldTreeObject, TreeItem>();
	private TextBoxWidget indexWidget;
	private int index;
	/**
	 * A value of -1 for ruleId or predicateId marks a rule not yet stored; getRule copies these
	 * values into the result, and deleteButton tests ruleId against -1.
	 */
	private long ruleId = -1;
	private long predicateId = -1;

	private UiNormalizationRule normalizationRule = null;

	// ********************************************************************************
	// CTORS
	// ********************************************************************************

	public EPGNormalizationRule(int ruleIndex, boolean editable) {
		// A null rule leaves the tree uninitialized from data and makes initializeActions add one
		// blank action box.
		this(null, ruleIndex, editable);
	}

	public EPGNormalizationRule(UiNormalizationRule rule, int index, boolean editable) {
		super(UiCriteriaMode.EPISODE);

		// These fields must be set before putTheUiTogether, which reads rule, ruleId and
		// normalizationRule.
		if (rule != null) {
			normalizationRule = rule;
			this.rule = rule.getUiTitleFilterNode();
			predicateId = rule.getPredicate().getId();
			ruleId = rule.getId();
		}

		// The inherited tree settings are assigned before putTheUiTogether, which calls
		// initializeTree.
		this.maxLevels = 2;
		this.operatorProvider = new RulesOperatorLimited();
		this.index = index;
		putTheUiTogether();
		// This must come after putTheUiTogether, since indexWidget is only created in buildReorder
		// and would be null before it.
		enableReorder(editable);
	}

	// ********************************************************************************
	// PRIVATE METHODS
	// ********************************************************************************

	private Widget buildReorder() {
		SimpleContainer reorderContainer = new SimpleContainer();
		reorderContainer.setStyleName("rule-order-pos");

		// The box shows the 1-based position, so index 0 is shown as "1".
		indexWidget = new TextBoxWidget(index + 1 + "");
		indexWidget.setVisibleLength(4);
		indexWidget.setMaxLength(4);
		indexWidget.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				String text = indexWidget.getText();
				int newIndex;

				try {
					// For example, text "3" gives newIndex 2. Non-numeric text restores the old
					// display and fires nothing. The field index is not changed here; it only
					// changes through setCurrentIndex.
					newIndex = Integer.parseInt(text) - 1;
				} catch (NumberFormatException ex) {
					indexWidget.setText(index + 1 + "");
					return;
				}

				fireEvent(new RuleReorderEvent(EPGNormalizationRule.this, newIndex));
			}
		});

		reorderContainer.add(indexWidget);
		return reorderContainer;
	}

	@Override
	public void enableReorder(boolean reorderEnabled) {
		// A read-only box cannot raise change events from typing, and the style tells the two
		// modes apart.
		indexWidget.setReadOnly(!reorderEnabled);
		String style = reorderEnabled ? "rule-order-editable" : "rule-order-noneditable";
		indexWidget.setStyleName(style);
	}

	private void putTheUiTogether() {
		// The container is cleared so the layout is rebuilt from scratch; the order of the adds
		// fixes the on-screen order.
		getContainer().clear();
		getContainer().add(buildReorder());
		getContainer().add(super.getWarningMessageBox()); // for errors
		getContainer().add(new LabelWidget(constants.normalizationPanelLabel1()));

		// Initialize a delete button. If all we are doing is viewing, and we can't add, don't add this button.
		ButtonWidget delButton = deleteButton();

		initializeTree(rule);
		getContainer().add(new LabelWidget(constants.normalizationPanelLabel2()));
		getContainer().add(actionBoxes);

		if (delButton != null) {
			getContainer().add(delButton);
		}

		// The action box is built after initializeTree, so it receives whatever variables have
		// been registered by then.
		initializeActions();
		getContainer().setStyleName("criteria-panel-container");
		setStyleName("criteria-panel");
	}

	/**
	 * Creates the delete button if the user may delete this rule.
	 * 
	 * @return the delete button, or null if the user is not authorized
	 */
	private ButtonWidget deleteButton() {
		// A button is made for a create-authorized user on a new rule (ruleId -1), or for a
		// modify-authorized user on any rule. A user with only the create right who is viewing a
		// stored rule with id 5 gets null and no button.
		ButtonWidget button = null;

		// We only want to create a delete button if we are in EDIT mode
		// OR if this is a NEW rule, and the user is authorized to create.

		if ((ClientAuthorizationManager.isAuthorized("EPGManager_Create") && (ruleId == -1))
				|| ClientAuthorizationManager.isAuthorized("EPGManager_Modify")) {

			button = new ButtonWidget(constants.buttonLabelDelete(), new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					fireEvent(new RuleDeleteEvent(EPGNormalizationRule.this));
				}
			});

			button.addStyleDependentName("dataloss-button");

		}

		return button;
	}

	private void initializeActions() {
		// A new rule gets an empty action box; a stored rule gets one filled from its predicate,
		// which is cast to UiUpdatePredicate.
		if (normalizationRule == null) {
			addAction();
		} else {
			UiUpdatePredicate predicate = (UiUpdatePredicate) normalizationRule.getPredicate();
			EPGNormalizationActionBox abox = new EPGNormalizationActionBox(predicate, this, variables.values());
			actionBoxes.add(abox);
		}

	}

	public void addAction() {
		EPGNormalizationActionBox abox = new EPGNormalizationActionBox(this, variables.values());
		actionBoxes.add(abox);
	}

	/**
	 * Depth-first over all descendants; it returns true at the first child, at any depth, whose
	 * user object supports actions.
	 */
	private boolean hasChildWithActions(TreeItem item) {
		for (int i = 0; i < item.getChildCount(); i++) {
			IFieldTreeObject child = (IFieldTreeObject) item.getChild(i).getUserObject();

			if (child.supportsActions()) {
				return true;
			} else if (hasChildWithActions(item.getChild(i))) {
				return true;
			}
		}

		return false;
	}

	// ********************************************************************************
	// IRuleForm PUBLIC METHODS
	// ********************************************************************************

	@Override
	public void setCurrentIndex(int index) {
		// Keeps the stored 0-based index and the displayed 1-based text in step.
		this.index = index;
		indexWidget.setText(index + 1 + "");
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public CriteriaPanelType getCriteriaPanelType() {
		return CriteriaPanelType.RULES;
	}

	/**
	 * Returns the live map, not a copy, so callers can see and alter the panel's state.
	 */
	public Map<IFieldTreeObject, TreeItem> getVariables() {
		return variables;
	}

	// ********************************************************************************
	// CRITERIAPANEL PUBLIC METHODS
	// ********************************************************************************

	@Override
	public CriteriaType getLhsCriteriaType() {
		return CriteriaType.RULE_CONDITION_LHS_EPG;
	}

	@Override
	public CriteriaType getRhsCriteriaType() {
		return CriteriaType.CONDITION_RHS_EPG;
	}

	@Override
	public boolean canChangePredicateRow(PredicateRow row) {

		// The warning is removed first so one left from an earlier refusal doesn't remain; it is
		// re-added only if this change is refused.
		String msg = constants.ruleValidationRemoveActionBeforeChange();
		this.removeWarningMessage(msg);

		// If the row's LHS object appears in more than one row, changing this row still leaves it
		// in the tree, so the action boxes lose nothing.
		if (getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1) {
			// as long as there are 2 or more rows, we can change
			return true;
		} else {
			// Otherwise every action box must accept losing this row; the first refusal shows the
			// warning and blocks the change.
			for (Widget w : actionBoxes) {
				EPGNormalizationActionBox abox = (EPGNormalizationActionBox) w;

				// as long as the actionbox can remove, don't care what it is
				if (!abox.canRemovePredicateRow(row)) {
					this.addWarningMessage(msg);
					return false;
				}
			}

			return true;
		}
	}

	@Override
	public void notifyChange(TreeItem item, IFieldTreeObject oldObject) {
		// Offer the new LHS item to the action boxes when it can be matched and it,
		// or one of its children, supports actions. Then drop the old object if it is
		// no longer used.

		if (item != null) {
			IFieldTreeObject newItem = (IFieldTreeObject) item.getUserObject();

			// For example, an object that can be matched but has neither action support itself nor
			// any descendant with it is not registered or offered.
			if (newItem.supportsMatched() && (newItem.supportsActions() || hasChildWithActions(item))) {
				variables.put(newItem, item);

				for (Widget w : actionBoxes) {
					EPGNormalizationActionBox abox = (EPGNormalizationActionBox) w;
					abox.addMatchedItem(item);
				}
			}
		}

		// The old object is dropped only after the new one is added, and notifyRemoval drops it
		// only if no row in the root still uses it.
		notifyRemoval(oldObject);
	}

	@Override
	public void notifyRemoval(IFieldTreeObject treeObject) {
		// A null object is ignored, and an object still used by another row keeps its entry and
		// stays in the action boxes.
		if ((treeObject != null) && !getRoot().contains(treeObject)) {
			variables.remove(treeObject);
			for (Widget w : actionBoxes) {
				EPGNormalizationActionBox abox = (EPGNormalizationActionBox) w;
				abox.removeMatchedItem(treeObject);
			}
		}
	}

	@Override
	public UiRule<?> getRule() {
		List<UiClause> tree = EPGPredicateListToClauseConvertor.getClauseList(getRoot());

		// NOTE: only allowing a single action box for normalization rule
		EPGNormalizationActionBox actionBox = (EPGNormalizationActionBox) actionBoxes.getWidget(0);
		// The selected mapping id builds one UiEntityMapping, which is used as both the entity
		// mapping and the mapped value; the RHS text is trimmed and stored as a literal value.
		UiEntityMapping entity = new UiEntityMapping(actionBox.getIdOfSelectedEntityMapping().longValue());
		UiUpdatePredicate predicate = new UiUpdatePredicate();
		predicate.setId(predicateId);
		predicate.setEntityMapping(entity);
		predicate.setLiteralValue(StringUtils.trim(actionBox.getFieldRhs().getValue()));
		predicate.setMappedValue(entity);
		predicate.setPredicateValueType(UiPredicateValueTypeEnum.LITERALVALUE);

		UiNormalizationRule uiRule = new UiNormalizationRule();
		// A new rule keeps ids of -1, and the ordering is the current 0-based index.
		uiRule.setId(ruleId);
		uiRule.setClauses(tree);
		uiRule.setPredicate(predicate);
		uiRule.setOrdering(getIndex());
		return uiRule;
	}

	// ********************************************************************************
	// IRULEFORM PUBLIC METHODS
	// ********************************************************************************

	@Override
	public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
		// Handlers receive the events fired by the delete button and by a valid edit of the index
		// box.
		return addHandler(handler, RuleDeleteEvent.TYPE);
	}

	@Override
	public HandlerRegistration addReorderHandler(RuleReorderHandler handler) {
		return addHandler(handler, RuleReorderEvent.TYPE);
	}

	@Override
	public boolean validate() {
		// The action box is validated even when the inherited validation has already failed, and
		// either failure makes the result false.
		boolean result = super.validate();
		EPGNormalizationActionBox abox = null;

		// NOTE: only allowing a single action box for normalization rule
		if (actionBoxes.getWidget(0) != null) {
			abox = (EPGNormalizationActionBox) actionBoxes.getWidget(0);
			if (abox.validate() == false) {
				result = false;
			}
		}

		return result;
	}
}
