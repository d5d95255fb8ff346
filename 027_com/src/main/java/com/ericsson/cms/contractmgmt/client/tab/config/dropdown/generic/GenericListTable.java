/*
 * Editable single-column table of UiKeyName names built on AbstractEditableTable. The editable
 * flag picks a text-input or read-only cell, whether an add button exists, and whether a delete
 * column exists, so it must be set before the table is built. Edits write back into the records
 * and mark the table dirty. getCollapsedRecordList filters out blank entries before saving.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.generic;

import com.ericsson.cms.contractmgmt.client.MaxLenTextInputCell;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GenericListTable extends AbstractEditableTable<UiKeyName>{

	/**
	 * Read only while the table and its widgets are being created, so calling setEditable
	 * afterwards does not change cells or buttons already built.
	 */
	boolean editable = true;
	
	public GenericListTable(String title, String recordDisplayName, boolean fullTable) {
		super(title, recordDisplayName, fullTable);
	}
	
	/**
	 * Create an empty table with the given title.
	 * @param title
	 * @param clearMessagesCallback
	 */
	public GenericListTable(String title, ClearMessagesCallback clearMessagesCallback) {
		// Starts with an empty, mutable list so that addNewRecord can append rows to it.
		super(new ArrayList<UiKeyName>(), clearMessagesCallback, title);
	}
	
	@Override
	public List<UiKeyName> getCollapsedRecordList() {
		List<UiKeyName> collapsedList = new ArrayList<UiKeyName>();
		for (UiKeyName curKeyName: getRecords()) {
			// Nulls, null names and names that are empty after trimming are dropped; records "A",
			// "  " and null collapse to just "A". Names are kept untrimmed.
			if (curKeyName != null && curKeyName.getName() != null && !curKeyName.getName().trim().isEmpty()) {
				collapsedList.add(curKeyName);
			}
		}
		return collapsedList;
	}
	
	@Override
	public void addNewRecord() {
		// The new record has no name, so it is left out of the collapsed list until a name is
		// typed.
		getRecords().add(new UiKeyName());
	}
	
	@Override
	protected void createTable(final CellTable<UiKeyName> table) {
            
		Column<UiKeyName, String> nameColumn = createNameColumn();
		table.addColumn(nameColumn, constants.contractNameColumn());	
		
		
		
		// The handler sorts the data provider's backing list in place, so sorting reorders the
		// rows that are shown.
		final ColumnSortEvent.ListHandler<UiKeyName> sortHandler =
		      new ColumnSortEvent.ListHandler<UiKeyName>(dataProvider.getList());
		Comparator<UiKeyName> nameCompare = new Comparator<UiKeyName>() {

			@Override
			public int compare(UiKeyName o1, UiKeyName o2) {
					
				if (o1 != null) {
					// Null names compare as "", and a null record sorts before a non-null one; for
					// example, names null and "B" order null first.
					return (o2 != null) ? (o1.getName() == null ? "" : o1.getName()).compareTo(o2.getName() == null ? "" : o2.getName()) : 1;
				}
				return -1;
			}
		};
	    sortHandler.setComparator(nameColumn, nameCompare);
		
	    table.addColumnSortHandler(sortHandler);
	    // Pushing the name column and firing the event sorts the rows once, ascending by name, as
	    // soon as the table is built.
	    table.getColumnSortList().push(nameColumn);
	    ColumnSortEvent.fire(table, table.getColumnSortList());
	}
	
	private Column<UiKeyName, String> createNameColumn() {
		Cell<String> cell = null;
		// Editable tables get a length-limited text input, while read-only ones get a plain
		// TextCell that produces no edits.
		if(editable){
			cell = new MaxLenTextInputCell();
		}else{
			 cell = new TextCell();
		}
		Column<UiKeyName, String> nameColumn = 
	            new Column<UiKeyName, String>(cell) {
	        @Override
	        public String getValue(UiKeyName key) {
	            // A null name is shown as "", so the cell never renders null.
	            return key.getName() == null ? "" : key.getName();
	        }
	    };
	    nameColumn.setFieldUpdater(new FieldUpdater<UiKeyName, String>() {
	        @Override
	        public void update(int index, UiKeyName key, String value) {
	            // Status messages are cleared before the value is stored, so earlier save results
	            // disappear as soon as the user edits.
	            clearParentMessages();
	            key.setName(value);
	            setDirty();
	        }
	    });
	    nameColumn.setSortable(true);
	    nameColumn.setDefaultSortAscending(true);
	    
	    return nameColumn;
	}
	@Override
    protected ButtonWidget createAddButton() {
    	ButtonWidget addBtn = null;
    	// When the table is not editable, no button is built and null is returned.
    	if(editable){
             addBtn = new ButtonWidget(constants.addRecordButtonName() + getRecordDisplayName());
             addBtn.removeStyleName("gwt-Button");
             addBtn.addStyleName("ebBtn");
             addBtn.addStyleName("addgreen_button_icon");
             addBtn.addClickHandler(new ClickHandler() {
                 public void onClick(ClickEvent event) {
                     addNewRecord();
                     // refresh makes the appended record visible, and lastPage moves the pager to
                     // where the new row was added.
                     dataProvider.refresh();
                     // Redirect to the last page
                     pager.lastPage();
                 }
             });
    	}
        return addBtn;
    }
	
	@Override
	protected Column<UiKeyName, String> createDeleteColumn(){
		// A read-only table gets no delete column; the parent's column is used only when editing
		// is allowed.
		if(!editable){
			return null;
		}
		return super.createDeleteColumn();
	}
	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
