/*
 * Builds one AND/OR group of a rule editor as a widget. A toggle for the group's operator sits in
 * a bracket-styled left cell, and the right cell stacks the children panel of rows above a panel
 * of add buttons. Nested groups come from the copy constructor, which links each new list to its
 * parent; getLevel walks those links, and maxLevels decides whether a group gets the add-group
 * button. addChildRow and removeItem keep button visibility tied to a cap of ten children.
 * removeItem also collapses a root that holds a single nested group, removes an emptied subgroup
 * from its parent, and refills an emptied root with a fresh row.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ToggleButtonWidget;

public class PredicateList extends PredicateRowBase {

	private static final String BRACKET_STYLE = "bracket";

	private static final String PAD_PREDICATE_LIST_STYLE = "pad-predicate-list";

	private static final String BUTTON_STYLE = "rule-button";

	private static final String ADD_ROW_BUTTON_STYLE = "rule-add-row-button";

	private static final String ADD_GROUP_BUTTON_STYLE = "rule-add-group-button";	

	/**
	 * Kept in step with opToggleButton, where down means OR and up means AND; both the click
	 * handler and setOperator write it.
	 */
	private TitleFilterOperator listOperator; // AND/OR
	
	private final FlexTable container;

	private final SimplePanel panel = new SimplePanel();
	
	/**
	 * Depth limit compared against getLevel, which is 1 at the root. With maxLevels 2, the root
	 * (level 1) gets the add-group button but its subgroups (level 2) do not.
	 */
	private int maxLevels = 2;
	
	private ToggleButtonWidget opToggleButton;
	
	private ButtonWidget addRowButton;

	private ButtonWidget addGroupButton;
	
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	
	/**
	 * Root constructor: it sets no parent list, so getLevel for this list counts only itself.
	 */
	public PredicateList(final CriteriaListingPanel parentContainer, final int maxLevels) {
		super(parentContainer);
		setMaxLevels(maxLevels);
		container = createContainer();
		panel.setWidget(container);
		add(panel);		
	}

	/**
	 * Copy constructor for a nested group: it shares the parent's root and maxLevels. It registers
	 * the parent before createContainer, because buildButtonPanel reads the level during
	 * construction.
	 */
	public PredicateList(final PredicateList predicateList) {
		super(predicateList.root);		
		this.setMaxLevels(predicateList.maxLevels);
		this.setParentList(predicateList);
		this.container = createContainer();
		panel.setWidget(container);
		add(panel);
		panel.addStyleName(PAD_PREDICATE_LIST_STYLE);
	}
	
	private FlexTable createContainer() {
		// The toggle must exist before setOperator below, because setOperator calls setDown on it.
		opToggleButton = new ToggleButtonWidget(myConstants.and(), myConstants.or());		
		opToggleButton.setStylePrimaryName("rule-and-or-button");
		opToggleButton.addClickHandler(new ClickHandler() { 
			
			@Override
			public void onClick(ClickEvent event) {
				// isDown already holds the new state when the click arrives, so title and
				// listOperator follow what the user just selected.
				opToggleButton.setTitle(opToggleButton.isDown() ? myConstants.or() : myConstants.and());
				listOperator = opToggleButton.isDown() ? TitleFilterOperator.OR : TitleFilterOperator.AND;				
			}
		});
		setOperator(TitleFilterOperator.AND);

		final FlexTable tableContainer = new FlexTable();
		
		tableContainer.setWidget(0, 0, opToggleButton);
		tableContainer.getCellFormatter().setStyleName(0, 0, BRACKET_STYLE);

		final VerticalPanel rightSide = new VerticalPanel();
		rightSide.add(getChildrenPanel());
		rightSide.add(buildButtonPanel());

		tableContainer.setWidget(0, 1, rightSide);
		
		return tableContainer;
	}
	
	public TitleFilterOperator getOperator() {
		return listOperator;
	}
	
	public void setOperator(TitleFilterOperator op) {
		listOperator = op;
		opToggleButton.setDown(op==TitleFilterOperator.OR);
	}
	
	public boolean contains(IFieldTreeObject treeObject) {
		return predicateRowsWithTreeObject(treeObject) > 0;
	}
	
	/**
	 * Recursive count of plain rows whose left-hand tree object equals treeObject, descending into
	 * nested lists; a null treeObject always yields 0. Each child is cast to PredicateRowBase, and
	 * any child that is not a list is cast to PredicateRow.
	 */
	public int predicateRowsWithTreeObject(IFieldTreeObject treeObject) {
		int count = 0;
		for (Widget w : getChildrenPanel()) {	
			PredicateRowBase row = (PredicateRowBase) w;
			if (row instanceof PredicateList) {
				count += ((PredicateList) row).predicateRowsWithTreeObject(treeObject);
			} else {
				PredicateRow predRow = (PredicateRow) row;
				if (treeObject!=null && treeObject.equals(predRow.getLhsTreeObject())) {
					++count;
				}
			}
		}	
		return count;		
	}
	
	/**
	 * Hiding the operator also removes the bracket styling from cell (0,0), so a group without a
	 * visible operator loses its bracket.
	 */
	public void setOperatorVisible(boolean visible) {
		if (visible) {
			container.getCellFormatter().setStyleName(0, 0, BRACKET_STYLE);
		} else {
			container.getCellFormatter().removeStyleName(0, 0, BRACKET_STYLE);
		}
		opToggleButton.setVisible(visible);
	}
	
	private Widget buildButtonPanel() {
		final HorizontalPanel buttonPanel = new HorizontalPanel();
		
		addRowButton = getAddCriterionButton();
		addGroupButton = getAddComplexButton();		
	
		// Both buttons are always created so later setVisible calls have a target. They are shown
		// only when there are fewer than 10 children, and the group button is placed only below maxLevels.
		buttonPanel.add(addRowButton);
		// Example: a subgroup of the root has level 2, so with maxLevels 2 its group button is
		// created but never placed in the panel.
		if (getLevel() < maxLevels) {
			buttonPanel.add(addGroupButton);
		}
		addRowButton.setVisible(getChildCount() < 10);
		addGroupButton.setVisible(getChildCount() < 10);

		return buttonPanel;
	}

	/**
	 * Counts this list plus every ancestor reached through parent links: the root gives 1, a child
	 * group of the root gives 2, and so on.
	 */
	private int getLevel() {
		int i = 1;
		PredicateRowBase node = this.parentList;
		while (node != null) {
			i++;
			node = node.getParentList();
		}
		return i;
	}


	/**
	 * A click adds a subgroup seeded with two empty rows. The subgroup's operator is the inverse
	 * of this group's (AND here gives OR below), so the levels alternate.
	 */
	private ButtonWidget getAddComplexButton() {
		addGroupButton = new ButtonWidget(constants.epgRuleAddGroupButton());
		addGroupButton.setStyleName(BUTTON_STYLE);
		addGroupButton.addStyleName(ADD_GROUP_BUTTON_STYLE);
		addGroupButton.setTitle(myConstants.addComplexCriterion());
		addGroupButton.addClickHandler(new ClickHandler() { 
			
			@Override
			public void onClick(ClickEvent event) {
				final PredicateRow row1 = new PredicateRow(root);
				final PredicateRow row2 = new PredicateRow(root);
				final PredicateList list = new PredicateList(PredicateList.this);
				
				list.addChildRow(row1);
				list.addChildRow(row2);
				list.setOperator(getOperator().invert());
				PredicateList.this.addChildRow(list);					
			}
		});
		return addGroupButton;
	}

	private ButtonWidget getAddCriterionButton() {
		addRowButton = new ButtonWidget(constants.epgRuleAddRowButton());
		addRowButton.setStyleName(BUTTON_STYLE);
		addRowButton.addStyleName(ADD_ROW_BUTTON_STYLE);
		addRowButton.setTitle(myConstants.addCriterion());
		addRowButton.addClickHandler(new ClickHandler() { 
			
			@Override
			public void onClick(ClickEvent event) {
				PredicateList.this.addChildRow(new PredicateRow(root));					
			}
		});

		return addRowButton;
	}

	/**
	 * Adopts the operator and the children panel of the single child group, then rebuilds the
	 * right cell with a fresh button panel, which recomputes the level and the visibility. Finally
	 * it points each adopted child at this list as its parent.
	 */
	public void reroot(final PredicateList newRoot) {
		// change to AND/OR value of newRoot
		setOperator(newRoot.getOperator());

		// take over the children of the new root
		setChildrenPanel(newRoot.getChildrenPanel());

		// set container with children and button panel
		final VerticalPanel rightSide = new VerticalPanel();
		rightSide.add(getChildrenPanel());
		rightSide.add(buildButtonPanel());
		container.setWidget(0, 1, rightSide);
		
		// point children to new parent
		for (Widget w : getChildrenPanel()) {	
			((PredicateRowBase)w).setParentList(this);
		}
	}

	@Override
	public void removeItem(final PredicateRowBase item) {
		// The base class removes the item first; the steps below then restructure the tree from
		// the new child count.
		super.removeItem(item);
		// re-root the tree if parent is null and only one child remains and that child is predicate list
		if (parentList == null) {
			// Only a root with exactly one remaining child that is a group is flattened into that
			// group.
			if (getChildrenPanel().getWidgetCount() == 1) {
				if (getChildrenPanel().getWidget(0) instanceof PredicateList) {
					reroot((PredicateList) getChildrenPanel().getWidget(0));
				}
			}
		}
		
		// An emptied subgroup removes itself from its parent, which can cascade upward. An emptied
		// root gets a new blank row instead, so the editor never shows an empty root.
		if (getChildrenPanel().getWidgetCount() == 0) {
			if (parentList != null) {
				parentList.removeItem(this);
			} else {
				PredicateRow pr = new PredicateRow(root);
				addChildRow(pr);
			}
		}

		if (getChildCount() <= 10) {
			addRowButton.setVisible(true);
			addGroupButton.setVisible(true);
		}
	}

	public void setMaxLevels(int maxLevels) {
		this.maxLevels = maxLevels;
	}

	public int getMaxLevels() {
		return maxLevels;
	}

	@Override
	public void addChildRow(PredicateRowBase child) {
		super.addChildRow(child);
		// At ten children both add buttons are hidden; removeItem shows them again.
		if (getChildCount() >= 10) {
			addRowButton.setVisible(false);
			addGroupButton.setVisible(false);
		}
	}

}
