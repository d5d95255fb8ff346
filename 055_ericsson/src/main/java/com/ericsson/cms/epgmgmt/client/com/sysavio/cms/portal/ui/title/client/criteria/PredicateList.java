package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A bracketed group of predicate rows joined by one AND/OR operator. Sublists nest inside it up to
 * maxLevels deep.
 */
public class PredicateList extends PredicateRowBase {

   //one column be operator, 1 column for panel
   private static final String BRACKET_STYLE = "bracket";
   private static final String PAD_PREDICATE_LIST_STYLE = "pad-predicate-list";
   
   private LabelWidget label;
	private TitleFilterOperator listOperator;	
	private FlexTable container;
	private SimplePanel panel = new SimplePanel();
	
	/**
	 * The "( )" button appears only while level < maxLevels, so 2 allows one nested level.
	 */
	private int maxLevels = 2;    //the CriteriaList root is level 1
	
	public PredicateList(CriteriaListingPanel parentContainer, int maxLevels)	{
		super(parentContainer);
		setMaxLevels(maxLevels);
		
		container = createContainer();
		panel.setWidget(container);		
		add(panel);
	}

	/**
	 * Sublists share the root listing panel and the depth limit of their parent.
	 */
	public PredicateList(PredicateList parentList)	{
		super(parentList.root);
		setMaxLevels(parentList.maxLevels);
		
		// The parent must be set before createContainer, because buildButtonPanel calls getLevel.
		// Otherwise every sublist counts as level 1 and offers the "( )" button.
		setParentList(parentList);
		container = createContainer();
		panel.setWidget(container);
		add(panel);
		panel.addStyleName(PAD_PREDICATE_LIST_STYLE);   // indent by default for sublists
	}

	private FlexTable createContainer() {
		//create the AND / OR label
		label = new LabelWidget();
		// The label must exist first, since setOperator writes its text. New lists start as AND.
		setOperator(TitleFilterOperator.AND);
		label.setStyleName(BRACKET_STYLE + "-label");
		label.addClickHandler(getToggleImageListener());
		VerticalContainer labelContainer=new VerticalContainer();
		labelContainer.add(label);
		
		//we create a table to contain the predicate list widgets
		FlexTable container = new FlexTable();
		container.setWidget(0,0,label);
		container.getCellFormatter().setStyleName(0,0,BRACKET_STYLE);
		
		VerticalPanel rightSide = new VerticalPanel();
		rightSide.add(getChildrenPanel());
		rightSide.add(buildButtonPanel());
		container.setWidget(0,1,rightSide);
		
		return container;
	}

	private ClickHandler getToggleImageListener() {
		return new ClickHandler() {
	
			public void onClick(ClickEvent event) {
				if (listOperator.equals(TitleFilterOperator.AND)) {
					setOperator(TitleFilterOperator.OR);
				} else {
					setOperator(TitleFilterOperator.AND);
				}
			}
		};
	}
	
	public TitleFilterOperator getOperator()	{
		return listOperator;
	}
	
	public void setOperator (TitleFilterOperator operator)
	{
		listOperator = operator;
		if (listOperator.equals(TitleFilterOperator.AND)) {
			label.setText(myConstants.and());
			label.setTitle(myConstants.andTitle());
	
		} else {
			label.setText(myConstants.or());
			label.setTitle(myConstants.orTitle());
	
		}
	}

	
	public boolean contains(IFieldTreeObject treeObject) {		
		//if any children contain the item
		return (predicateRowsWithTreeObject(treeObject) > 0);
	}
	
	/**
	 * Counts matching rows through all nested sublists. A null treeObject counts nothing. Every
	 * child must be a PredicateList or a PredicateRow.
	 */
	public int predicateRowsWithTreeObject(IFieldTreeObject treeObject) {
		
		//if any children contain the item
		int count = 0;
		for (Widget w : getChildrenPanel()) {
			PredicateRowBase row = (PredicateRowBase) w;
			if (row instanceof PredicateList) {
				count += ((PredicateList)row).predicateRowsWithTreeObject(treeObject);
			} else {
				PredicateRow predRow = (PredicateRow) row;
				if (treeObject != null && treeObject.equals(predRow.getLhsTreeObject())) {
					count++;
				}
			}									
		}
		
		return count;
	}
	
	/**
	 * Dropping the bracket style from the cell also hides its border along with the label.
	 */
	public void setOperatorVisible(boolean visible) {
		//need to set the style of the label table cell this is in so we can get no border
		if (visible) {
			container.getCellFormatter().setStyleName(0,0,BRACKET_STYLE);
		} else {
			container.getCellFormatter().removeStyleName(0,0,BRACKET_STYLE);			
		}
		label.setVisible(visible);
		
	}
	
	private Widget buildButtonPanel()	{
		//build the button panel
		HorizontalPanel panel = new HorizontalPanel();
		panel.add(getAddCriterionButton());

		
		if (getLevel() < maxLevels)	{
			panel.add(getAddComplexButton());
		}
		return panel;
	}
	
	/**
	 * The root is 1 and each parent adds 1, so a list directly under the root returns 2.
	 */
	private int getLevel()	{
		//starting at 1 count how my levels of other predicatelists we have
		int i =1;
		PredicateRowBase node=this.parentList;
		while(node!=null){
			
			node=node.getParentList();
			i++;
		}		
		
		return i;
	}
	
	private Button getAddComplexButton() {
		Button button = new Button("( )");
		button.setTitle(myConstants.addComplexCriterion());		
		button.addClickHandler(new ClickHandler () {

		public void onClick(ClickEvent event) {
			//create two child rows
			PredicateRow row1 = new PredicateRow(root);
			PredicateRow row2 = new PredicateRow(root);
			PredicateList list = new PredicateList(PredicateList.this);
			list.addChildRow(row1);
			list.addChildRow(row2);
			// The new group takes the opposite of its parent's operator, so AND inside gives an OR
			// group.
			list.setOperator(PredicateList.this.getOperator().invert());
			PredicateList.this.addChildRow(list);
			}
		});
		
		return button;
	}
	

	private Button getAddCriterionButton()	{
		Button button = new Button("+");
		button.setTitle(myConstants.addCriterion());
		button.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				addChildRow (new PredicateRow(root));
			}
		
		});
		return button;
	}
	
	/**
	 * Takes over the nested list's operator and rows, and rebuilds the buttons for this level. The
	 * rows are then re-parented here, so later removals and level counts go through this list.
	 */
	public void reroot(PredicateList newRoot)	{
		//all the rows from the new root will now be children of this one
		//we keep root the same and from the outside this currently looks like 1 big happy list
		setOperator(newRoot.getOperator());
		setChildrenPanel(newRoot.getChildrenPanel());
		VerticalPanel rightSide = new VerticalPanel();
		rightSide.add(getChildrenPanel());
		rightSide.add(buildButtonPanel());
		container.setWidget(0,1,rightSide);		
		
		for (Widget w : getChildrenPanel()) {
			((PredicateRowBase) w).setParentList(this);
		}
	}
	
	@Override
	public void removeItem (PredicateRowBase item) 	{
		super.removeItem(item);
		
		//if after removing this item the only item remaining is a nested
		//list then we want to reroot the original to include the nested
		//lists children which will collapse the first nesting level
		if (parentList == null && getChildrenPanel().getWidgetCount()==1 && getChildrenPanel().getWidget(0) instanceof PredicateList) {
			reroot((PredicateList)getChildrenPanel().getWidget(0));
		}		
		
		//if no children then bubble up the widget until we find a widget that is not us
		//if we ar the root then we add back blank predicaterow
		if (getChildrenPanel().getWidgetCount() == 0 && parentList != null) {
			((PredicateRowBase)parentList).removeItem(this);
		} else if (getChildrenPanel().getWidgetCount() == 0) {
			PredicateRow pr =new PredicateRow(root);
			addChildRow(pr);
		}
	}
	
	/**
	 * This does not rebuild existing button panels. Only panels built afterwards use the new
	 * value.
	 */
	public void setMaxLevels(int maxLevels) {
		this.maxLevels = maxLevels;
	}

	public int getMaxLevels() {
		return maxLevels;
	}
}
