/*
 * Pops up a scrollable tree of fields with a TreeSearcher search box below it so a caller can pick
 * one field. A caller gets an instance from a static factory, then calls show. Show stores the
 * FieldSelectorHandler, resets the search box, positions the popup, re-registers the
 * scroll-keeping mouse handlers and preselects the given field. Clicking an item the handler
 * accepts reports it and closes the popup; a pick through the search box reports it but leaves the
 * popup open. Selections read the stored handler at event time, so show must run first.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldSelector extends PopupPanel implements SelectionHandler<TreeItem> {
	/**
	 * Scroll height in pixels; also the distance showTree moves the popup upward when it would not
	 * fit below.
	 */
	private static final int BOX_HEIGHT_INT = 250;
	final private Tree tree = new Tree();
	private FieldSelectorHandler handler;
	private int currentPosition = 0;
	final private VerticalPanel container = new VerticalPanel();
	final private ScrollPanel scrollPanel = new ScrollPanel();
	private final Timer timer;//restores the remembered scroll position
	/**
	 * Registrations from the last addScrollHack call, kept so the next call can remove them before
	 * adding new ones.
	 */
	private final List<HandlerRegistration> currentHackHandlers = new ArrayList<HandlerRegistration>();
	/**
	 * Built during field initialization, before the constructor body runs; its handler reads the
	 * selector's handler only when a search selection happens.
	 */
	private final TreeSearcher srchBox = new TreeSearcher(tree, getSearhBoxSelectionHander());
	
	protected FieldSelector (){
		super(true);//autohide
		timer = new Timer() {
			@Override
			public void run() {
				scrollPanel.setScrollPosition(currentPosition);
				
			}
		};
		
		tree.addSelectionHandler(this);
		scrollPanel.setWidget(tree);
		
		scrollPanel.setSize("300px", BOX_HEIGHT_INT+"px");
		container.add(scrollPanel);
		final Widget controlWidget = getControlWidget();
		container.add(controlWidget);
		container.setCellWidth(controlWidget, "100%");
		setWidget(container);
	}

	protected FieldSelector(final List<TreeItem> items) {
		this();
		addItems(items);
	}

	/**
	 * Keeps the scroll position across clicks on the tree: it is remembered on mouse down
	 * and restored shortly after mouse up.
	 */
	private void addScrollHack() {
		// Removing the old registrations keeps repeated show calls from stacking duplicate mouse
		// handlers on the tree.
		for(final HandlerRegistration r : currentHackHandlers) {
			r.removeHandler();
		}
		currentHackHandlers.clear();
		currentHackHandlers.add(tree.addMouseDownHandler(new MouseDownHandler() {
			
			@Override
			public void onMouseDown(MouseDownEvent event) {
				currentPosition = scrollPanel.getScrollPosition();
			}
		}));
		currentHackHandlers.add(tree.addMouseUpHandler(new MouseUpHandler() {
			
			@Override
			public void onMouseUp(MouseUpEvent event) {
				// The 5 ms delay lets the click's own processing finish before the saved offset is
				// put back.
				timer.schedule(5);
			}
		}));
	}

	/**
	 * @return the search box shown below the tree
	 */
	private Widget getControlWidget(){
		return srchBox;
	}
	
	public void show(int x, int y, IFieldTreeObject treeObj, FieldSelectorHandler handler) {
		setHandler(handler);
		showTree(x, y);
		addScrollHack();
		setSelectedItem(treeObj);
	}
	
	/**
	 * Builds a selector with a single root item; no handler is set until show.
	 */
	public static FieldSelector getSubTree(TreeItem subitem){
		final FieldSelector fieldSelector = new FieldSelector();
		fieldSelector.tree.addItem(subitem);
		return fieldSelector;
	}
	
	public static FieldSelector getTree(){
		return new FieldSelector(TreeCreator.getTreeItems());
	}
	
	public static void initialize(){
	}
	
	public static FieldSelector getTypedTree(UIFieldDataType dataType){
		return new FieldSelector(TreeCreator.getTreeItems(null, dataType, 2));
	}
	
	private void setSelectedItem(IFieldTreeObject treeObj) {
		if (treeObj != null) {
			String assType = treeObj.getAssetType();
			String xpath = treeObj.getField();
			TreeItem item = findItem(assType, xpath, tree);
			            
			// Passing false selects without firing selection events, so preselection does not call
			// onSelection and hide the popup; a null item clears the selection.
			tree.setSelectedItem(item, false);
			tree.ensureSelectedItemVisible();
			if (item != null) {
				scrollPanel.ensureVisible(item);
			}
		}
	}

	/**
	 * Shows the popup at the given position, above it if the box would not fit below.
	 */
	private void showTree(final int x, final int y) {
		
		srchBox.reset();
		
		setPopupPositionAndShow(new PopupPanel.PositionCallback() {
			public void setPosition(int offsetWidth, int offsetHeight) {
				int height = Window.getClientHeight();
				
				// Example: with a client height of 600, y = 400 gives 650 > 600, so the popup
				// opens at y 150; y = 300 gives 550, so it opens at 300.
				boolean navUp = (y + BOX_HEIGHT_INT > height);
				int yOffset = (navUp  ? BOX_HEIGHT_INT : 0);
				setPopupPosition(x,  y - yOffset);
			}
		});
	}

	/**
	 * Walks every item from the tree's iterator and returns the first whose asset type and field
	 * equal the arguments, or null if none match. Each item's user object must be an
	 * IFieldTreeObject, and assetType must not be null.
	 */
	private TreeItem findItem(String assetType, String xpath, Tree tree) {

		for (Iterator<TreeItem> iterator = tree.treeItemIterator(); iterator.hasNext();) {
			TreeItem item = iterator.next();
			IFieldTreeObject findObj = (IFieldTreeObject) item.getUserObject();
			String fAssetType = findObj.getAssetType();
			String fXPath = findObj.getField();
			if (assetType.equals(fAssetType) && xpath.equals(fXPath)) {
				return item;
			}
		}

		return null;
	}

	protected void addItems(List<TreeItem> items) {
		for (final TreeItem item : items) {
			tree.addItem(item);
		}
	}

	public void onSelection(SelectionEvent<TreeItem> event) {
		TreeItem item = event.getSelectedItem();

		// Items the handler rejects are ignored and the popup stays open.
		if (getHandler().isSelectable(item)) {
			item.setSelected(true);
			getHandler().onSelection(item);
			hide();
		}
	}

	/**
	 * @return the handler
	 */
	private FieldSelectorHandler getHandler() {
		return handler;
	}

	/**
	 * @param handler
	 *            the handler to set
	 */
	private void setHandler(FieldSelectorHandler handler) {
		this.handler = handler;
	}
	
	/**
	 * Selection from the search box keeps the popup open.
	 */
	private SelectionHandler<TreeItem> getSearhBoxSelectionHander() {
		return 
				new SelectionHandler<TreeItem>() {

					@Override
					public void onSelection(final SelectionEvent<TreeItem> event) {
						TreeItem item = event.getSelectedItem();

						if (getHandler().isSelectable(item)) {
							tree.setSelectedItem(item, false);
							tree.ensureSelectedItemVisible();
							getHandler().onSelection(item);
							scrollPanel.ensureVisible(item);
							srchBox.setFocus();
						}else{
							// Rejected items are explicitly deselected, and the popup stays open.
							item.setSelected(false);
						}
					}
				};
	}

}
