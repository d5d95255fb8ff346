/*
 * Builds one editable normalization rule as a GWT panel: a condition tree from the criteria
 * listing panel, plus a box of actions that can refer to matched tree items. Tree edits arrive
 * through notifyChange and notifyRemoval. These keep the variables map and every action box's
 * matched items in step with the items still in the tree. The index text box and the delete button
 * fire reorder and delete events to handlers registered through the form interfaces. getRule turns
 * the condition tree and the first action box into a UiNormalizationRule that carries the stored
 * ids and the current ordering.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.CriteriaPanelType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.CriteriaType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.PredicateRow;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.RulesOperatorLimited;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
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

/**
 * A rule panel limited to two tree levels and to the limited rule operators; the index is held
 * zero-based but shown one-based.
 */
public class EPGNormalizationRule extends CriteriaListingPanel implements IEPGNormalizationRuleForm {
	
	/**
	 * Localized labels and messages, created through GWT deferred binding.
	 */
	EPGComponentConstants constants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);

	/**
	 * Condition tree handed to initializeTree; null for a new rule.
	 */
	private IUITitleFilterNode rule;
	private VerticalContainer actionBoxes = new VerticalContainer();
	/**
	 * Maps each tree object to its tree item, for objects that support matching and have actions
	 * on themselves or on a descendant; its values seed every new action box.
	 */
	private Map<IFieldTreeObject,TreeItem> variables = new HashMap<IFieldTreeObject, TreeItem>();
	private TextBoxWidget indexWidget;
	private int index;
	/**
	 * A value of -1 marks a rule not yet stored; deleteButton relies on this for users who may
	 * only create, and getRule copies it back.
	 */
	private long ruleId=-1;
	private long predicateId = -1;
	/**
	 * Null for a new rule, in which case initializeActions adds an empty action box instead of one
	 * built from a stored predicate.
	 */
	private UiNormalizationRule normalizationRule = null;
	
	public EPGNormalizationRule(int index, boolean enableReordering){
		// Starts a new, empty rule at the given position.
		this(null,index,enableReordering);
	}
	
	public EPGNormalizationRule(UiNormalizationRule rule, int index, boolean enableReordering){
		super(UiCriteriaMode.EPISODE);
		// These fields must be set before putTheUiTogether, because deleteButton reads ruleId,
		// initializeTree reads rule, and initializeActions reads normalizationRule.
		if(rule!=null){
			this.normalizationRule = rule;
			this.rule = (UITitleFilterListNode) rule.getUiTitleFilterNode();
			this.predicateId = rule.getPredicate().getId();
			this.ruleId = rule.getId();
		}
		this.maxLevels = 2;
		this.operatorProvider = new RulesOperatorLimited();
		this.index = index;
		putTheUiTogether();
		// Must follow putTheUiTogether, since indexWidget only exists once buildReorder has run.
		enableReorder(enableReordering);
	}

	private Widget buildReorder(){
		SimpleContainer reorderContainer = new SimpleContainer();
		reorderContainer.setStyleName("rule-order-pos");
		// Shown one-based, so index 0 displays "1"; at most four characters can be typed.
		indexWidget = new TextBoxWidget(index+1+"");
		indexWidget.setVisibleLength(4);
		indexWidget.setMaxLength(4);
		indexWidget.addChangeHandler(new ChangeHandler(){
			public void onChange(ChangeEvent event) {	
			    int newIndex;
			    String text = indexWidget.getText();
			    try{
			        // Typed "3" gives newIndex 2; non-numeric text restores the shown position and
			        // fires nothing. index itself is not changed here, only through
			        // setCurrentIndex.
			        newIndex = Integer.parseInt(text)-1;
			    }catch(NumberFormatException ex){
			        indexWidget.setText((index+1)+"");
			        return;
			    }
			    fireEvent(new RuleReorderEvent(EPGNormalizationRule.this,newIndex));
			}
			
		});
		reorderContainer.add(indexWidget);
		return reorderContainer;
	}
	
	public void enableReorder(boolean reorderEnabled){
		// setStyleName replaces the widget's style names, so switching between modes swaps one
		// style for the other.
		indexWidget.setReadOnly(!reorderEnabled);
		String style = reorderEnabled ? "rule-order-editable" : "rule-order-noneditable";
		indexWidget.setStyleName(style);
	}

	private void putTheUiTogether(){
		getContainer().clear();
		getContainer().add(buildReorder());
		getContainer().add(super.getWarningMessageBox());
		getContainer().add(new LabelWidget(constants.normalizationPanelLabel1()));
		// The delete button is built before the tree but added last, after the action boxes; it is
		// null when the user lacks permission.
		ButtonWidget delButton = deleteButton();
		initializeTree(this.rule);
		getContainer().add(new LabelWidget(constants.normalizationPanelLabel2()));
		getContainer().add(actionBoxes);
		if(delButton!=null){
			getContainer().add(delButton);
		}
		initializeActions();
		getContainer().setStyleName("criteria-panel-container");
		setStyleName("criteria-panel");
		
	}
	
	private ButtonWidget deleteButton(){
		// Deletion is offered to users with EPGManager_Modify, or to users with EPGManager_Create
		// while the rule is unsaved (ruleId -1); otherwise no button is returned.
		if((ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Create"}) && ruleId==-1) || ClientAuthorizationManager.isAuthorized(new String[]{"EPGManager_Modify"})){
			ButtonWidget button = new ButtonWidget(constants.buttonLabelDelete(), new ClickHandler(){
	
				public void onClick(ClickEvent clickevent) {
					fireEvent(new RuleDeleteEvent(EPGNormalizationRule.this));
					
				}
				
			});
			button.addStyleDependentName("dataloss-button");
			return button;
		}
		return null;
	}
	
	private void initializeActions(){
		// A stored rule gets one box seeded from its predicate, cast to UiUpdatePredicate; a new
		// rule gets one empty box.
		if(normalizationRule == null){
			addAction();
		} else {
			UiUpdatePredicate predicate = (UiUpdatePredicate) normalizationRule.getPredicate();
			EPGNormalizationActionBox abox = new EPGNormalizationActionBox(predicate,this,variables.values());
			actionBoxes.add(abox);
		}
	}
	
	public void addAction(){
		EPGNormalizationActionBox abox = new EPGNormalizationActionBox(this,variables.values());
		actionBoxes.add(abox);
	}

	/**
	 * Depth-first search: true as soon as any descendant's user object supports actions, false for
	 * a leaf. Every user object is cast to IFieldTreeObject.
	 */
	private boolean hasChildWithActions(TreeItem item){
		for(int i = 0; i<item.getChildCount(); i++){
			IFieldTreeObject child = (IFieldTreeObject) item.getChild(i).getUserObject();
			if(child.supportsActions() || hasChildWithActions(item.getChild(i))){
				return true;
			}
		}
		return false;
	}
	
	public void setCurrentIndex(int index){
		this.index = index;
		// Setting the text from code fires no change event, so moving a rule this way does not
		// trigger another reorder.
		indexWidget.setText((index+1)+"");
		
	}
	
	public int getIndex(){
		return index;
	}
	
	@Override
	public CriteriaPanelType getCriteriaPanelType() {
		return CriteriaPanelType.RULES;
	}
	
	public Map<IFieldTreeObject, TreeItem> getVariables(){
		// Returns the live map that notifyChange and notifyRemoval maintain, not a copy.
		return variables;
	}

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
		
		// Any earlier warning is cleared first, so it only shows while a change is being refused.
		String msg = constants.ruleValidationRemoveActionBeforeChange();
		removeWarningMessage(msg);
		// If another predicate row uses the same left-hand field, changing this one leaves the
		// field in the tree, and the action boxes need not be asked.
		if(getRoot().predicateRowsWithTreeObject(row.getLhsTreeObject()) > 1){
			 return true;
		}
		
		for(Widget w: actionBoxes){
			EPGNormalizationActionBox abox = (EPGNormalizationActionBox)w;
			// The first action box that still depends on the row blocks the change and shows the
			// warning.
			if(!abox.canRemovePredicateRow(row)){
				addWarningMessage(msg);
				return false;
			}
		}
		return true;
	}

	@Override
	public void notifyChange(TreeItem item,IFieldTreeObject oldObject) {
		if(item!=null){
			IFieldTreeObject newItem = (IFieldTreeObject)item.getUserObject();
			// An item is registered only if it supports matching and has actions itself or below
			// it; it is then offered to every action box.
			if(newItem.supportsMatched() && (newItem.supportsActions() || hasChildWithActions(item))){
				variables.put(newItem,item);
				for(Widget w: actionBoxes){
					EPGNormalizationActionBox abox = (EPGNormalizationActionBox)w;
					abox.addMatchedItem(item);
				}
			}
		}

		// Always runs, so when an item replaces oldObject, the old object is dropped if it no
		// longer appears anywhere in the tree.
		notifyRemoval(oldObject);
		
	}

	@Override
	public void notifyRemoval(IFieldTreeObject treeObject) {

		// A null object is ignored, and an object still used by another row stays registered.
		if(treeObject != null && !getRoot().contains(treeObject)){
			variables.remove(treeObject);
			for(Widget w: actionBoxes){
				EPGNormalizationActionBox abox = (EPGNormalizationActionBox)w;
				abox.removeMatchedItem(treeObject);
			}
		}
	}

	public UiRule<?> getRule(){
		// Only the first action box is read. The literal is trimmed, and the value type is always
		// LITERALVALUE. New rules keep the ids -1, and the ordering is the current zero-based
		// index.
		List<UiClause> tree = EPGPredicateListToClauseConvertor.getClauseList(getRoot());
		EPGNormalizationActionBox actionBox = (EPGNormalizationActionBox)actionBoxes.getWidget(0);
		UiEntityMapping entity = new UiEntityMapping(actionBox.getIdOfSelectedEntityMapping());
		UiUpdatePredicate predicate = new UiUpdatePredicate();
		predicate.setId(predicateId);
		predicate.setEntityMapping(entity);
		predicate.setLiteralValue(StringUtils.trim(actionBox.getFieldRhs().getValue()));
		predicate.setMappedValue(entity);
		predicate.setPredicateValueType(UiPredicateValueTypeEnum.LITERALVALUE);
		UiNormalizationRule rule = new UiNormalizationRule();
		rule.setId(ruleId);
		rule.setClauses(tree);
		rule.setPredicate(predicate);
		rule.setOrdering(this.getIndex());
		return rule;
	}

	@Override
	public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler) {
		// Handlers are registered on this widget, and the returned registration removes them.
		return addHandler(handler, RuleDeleteEvent.TYPE);
	}

	@Override
	public HandlerRegistration addReorderHandler(RuleReorderHandler handler) {
		return addHandler(handler, RuleReorderEvent.TYPE);
	}

	@Override
	public boolean validate() {
		// The action box is validated even when the tree already failed, and either failure makes
		// the result false.
		boolean result = super.validate();
		EPGNormalizationActionBox abox = null;
		if(actionBoxes.getWidget(0)!=null){
			abox = (EPGNormalizationActionBox)actionBoxes.getWidget(0);
			if(!abox.validate()){
				result = false;
			}
		}
		return result;
		
	}

	
}
