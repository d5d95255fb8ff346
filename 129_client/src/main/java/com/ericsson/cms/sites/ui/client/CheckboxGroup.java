/*
 * A generic GWT widget that shows a scrollable vertical list of checkboxes, one per label-value
 * item, and reports which items are checked. Checkbox widgets in the panel and entries in the
 * items list are kept index-aligned, so a panel index finds its item. With the All option on,
 * index 0 holds the All checkbox in the panel and a null placeholder in the list, and beginIndex
 * of 1 skips it. Item clicks and setItemSelected re-run checkAllSelected to keep the All box in
 * step, and clear rebuilds the All row.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;

import java.util.ArrayList;
import java.util.List;

public class CheckboxGroup<T> extends Composite {

	private I18nSitesConstants constants = new I18nSitesConstants();
	
	public static class Item<T> {
		private String label;
		private T value;
		
		public Item(String label, T value) {
			super();
			this.label = label;
			this.value = value;
		}
		
		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public T getValue() {
			return value;
		}

		public void setValue(T value) {
			this.value = value;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof Item)) {
				return false;
			}
			return this.value.equals(((Item)other).value);
		}

		@Override
		public int hashCode() {
	        return value.hashCode();
		}
		
	}
	
	private ScrollPanel scrollPanel = new ScrollPanel();
	private VerticalPanel verticalPanel;
	private List<Item<T>> items;
	
	/**
	 * The first panel and list index holding a real item: 0 without the All row, 1 with it.
	 */
	private int beginIndex;
	private boolean enableAllOption;
	private CheckBoxWidget allCheckBox;
	
	/**
	 * Construct a CheckboxGroup without All Option
	 */
	public CheckboxGroup() {
		this.scrollPanel.addStyleName("sites-basicTab-fileLookupKeys");
		verticalPanel = new VerticalPanel();
		scrollPanel.add(verticalPanel); 
		items = new ArrayList<Item<T>>();
		initWidget(scrollPanel);
	}

	/**
	 * Construct the CheckboxGroup with All Option.
	 */
	public CheckboxGroup(boolean enableAllOption) {
		this();
		this.enableAllOption = enableAllOption;

		// The All checkbox is built by this constructor even when enableAllOption is false, but it
		// is only added to the panel when the flag is set.
		allCheckBox = new CheckBoxWidget(constants.checkboxGroupValueAll());
		allCheckBox.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Checking All ticks only enabled items, while unchecking All clears every item,
				// disabled ones included.
				if (Boolean.TRUE.equals(allCheckBox.getValue())) {
					for (int i = beginIndex; i < verticalPanel.getWidgetCount(); i++) {
						CheckBoxWidget cb = (CheckBoxWidget)verticalPanel.getWidget(i);
						if (cb.isEnabled()) {
							cb.setValue(true);
						}
					}
				} else {
					for (int i = beginIndex; i < verticalPanel.getWidgetCount(); i++) {
						CheckBoxWidget cb = (CheckBoxWidget)verticalPanel.getWidget(i);
						cb.setValue(false);
					}
				}
			}
		});
		if (enableAllOption) {
			verticalPanel.add(allCheckBox);
			// The null keeps the items list aligned with the panel, whose index 0 is the All
			// checkbox.
			items.add(null);
			
			beginIndex = 1;
		}
	}

	/**
	 * Clear CheckboxGroup and keep All option when it's enable.
	 */
	public void clear() {
		// Clearing the panel also removes the All checkbox, so it must be re-added before any item
		// to stay at index 0.
		verticalPanel.clear();
		items.clear();
		if (enableAllOption) {
			addAllCheckBox();
		}
	}

	/**
	 * Add an item to CheckboxGroup.
	 */
	public void addItem(final Item<T> item) {
		CheckBoxWidget checkBoxItem = new CheckBoxWidget(item.getLabel());
		if (enableAllOption) {
			checkBoxItem.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					checkAllSelected();
				}
			});
		}
		verticalPanel.add(checkBoxItem);
		items.add(item);
	}
	
	/**
	 * Add a label-value pair to CheckboxGroup.
	 */
	public void addItem(String label, T value) {
		addItem(new Item<T>(label, value));
	}
	
	/**
	 * Set items to CheckboxGroup.
	 */
	public void setItems(List<Item<T>> items) {
		clear();
		for (Item<T> item : items) {
			addItem(item);
		}
	}
	
	/**
	 * Return all items.
	 */
	public List<Item<T>> getItems() {
		// This is the live list, which holds the null placeholder at index 0 when the All option
		// is on.
		return items;
	}
	
	/**
	 * Return all selected items.
	 */
	public List<Item<T>> getSelectedItems() {
		List<Item<T>> selectedItems = new ArrayList<Item<T>>();
		for (int i = beginIndex; i < verticalPanel.getWidgetCount(); i++) {
			CheckBoxWidget cb = (CheckBoxWidget)verticalPanel.getWidget(i);
			if (Boolean.TRUE.equals(cb.getValue())) {
				// This relies on the alignment: with All on and items A and B, the panel is [All,
				// A, B] and the list is [null, A, B], so a checked widget at index 2 yields B.
				selectedItems.add(items.get(i));
			}
		}
		return selectedItems;
	}
	
	/**
	 * Set item selected or not.
	 */
	public void setItemSelected(Item<T> item, boolean selected) {
		// Only the first item with an equal value is changed; an item that is not found changes
		// nothing, though the All box is still re-checked.
		for (int i = beginIndex; i < items.size(); i++) {
			if (items.get(i).equals(item)) {
				CheckBoxWidget cb = (CheckBoxWidget)verticalPanel.getWidget(i);
				cb.setValue(selected);
				break;
			}
		}
		if (enableAllOption) {
			checkAllSelected();
		}
	}
	
	/**
	 * Enabled or disable item only when the item exists.
	 */
	public void setEnabledItem(Item<T> item, boolean enabled) {
		for (int i = beginIndex; i < items.size(); i++) {
			if (items.get(i).equals(item)) {
				CheckBoxWidget cb = (CheckBoxWidget)verticalPanel.getWidget(i);
				cb.setEnabled(enabled);
				break;
			}
		}
	}
	
	/**
	 * Disable CheckBox All.
	 */
	public void disableCheckBoxAll() {
		allCheckBox.setEnabled(false);
	}
	
	/**
	 * Test if all items are disabled or not.
	 */
	public boolean isAllItemsDisabled() {
		boolean isAllItemsDisabled = true;
		for (int i = beginIndex; i < verticalPanel.getWidgetCount(); i++) {
			CheckBoxWidget cb = (CheckBoxWidget)verticalPanel.getWidget(i);
			if (cb.isEnabled()) {
				isAllItemsDisabled = false;
				break;
			}
		}
		return isAllItemsDisabled;
	}
	
	/**
	 * Test if there is no items exist.
	 */
	public boolean noItemExists(){
		// With the All option on, a panel holding only the All checkbox counts as empty.
		if(verticalPanel.getWidgetCount() == beginIndex){
			return true;
		}
		return false;
	}
	
	/**
	 * Add CheckBox All only when All option is enabled. 
	 */
	private void addAllCheckBox() {
		if (enableAllOption && verticalPanel.getWidgetCount() == 0) {
			verticalPanel.add(allCheckBox);
			// The All checkbox is reused across clears, so its checked and disabled state is reset
			// here.
			allCheckBox.setValue(false);
			allCheckBox.setEnabled(true);
			items.add(null);
		}
	}
	
	/**
	 * Check or uncheck All CheckBox depending on whether all enabled items are selected.
	 */
	public void checkAllSelected() {
		boolean allSelected = true;
		// Disabled unchecked items are skipped, and with no items the loop never runs, so All ends
		// up checked.
		for (int i = beginIndex; i < verticalPanel.getWidgetCount(); i++) {
			CheckBoxWidget cb = (CheckBoxWidget)verticalPanel.getWidget(i);
			if (cb.isEnabled() && !Boolean.TRUE.equals(cb.getValue())) {
				allSelected = false;
				break;
			}
		}
		allCheckBox.setValue(allSelected);
	}
}
