package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.custom;

import com.ericsson.cms.contractmgmt.client.MaxLenTextInputCell;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Custom List Table.
 */
public class CustomListTable extends AbstractEditableTable<UiKeyName> {
	/**
	 * Constructor.
	 * @param recordList List of KeyName records
	 * @param title Table Title
	 * @param recordDisplayName Table record Name
	 */
	public CustomListTable(List<UiKeyName> recordList, String title, String recordDisplayName) {
		super(recordList, title, recordDisplayName, true);
	}

    /**
     * Only records with a non-null name that is not blank after trimming are returned; nulls and
     * whitespace-only rows added by the user are dropped, and kept records go in unchanged with
     * their names untrimmed.
     */
    @Override
    public List<UiKeyName> getCollapsedRecordList() {
        List<UiKeyName> collapsedList = new ArrayList<UiKeyName>();

        // get the non-null and non-empty list from the table model records
        for (UiKeyName curKeyName : getRecords()) {
            if (curKeyName != null && curKeyName.getName() != null && !curKeyName.getName().trim().isEmpty()) {
                collapsedList.add(curKeyName);
            }
        }

        return collapsedList;
    }

	@Override
	public void addNewRecord() {
		// A new record starts with a null name, so it is left out of the collapsed list until the
		// user types a non-blank name.
		getRecords().add(new UiKeyName());
	}

    @Override
    protected void createTable(CellTable<UiKeyName> table) {
		Column<UiKeyName, String> nameColumn = createNameColumn();
		table.addColumn(nameColumn, constants.contractNameColumn());

		// Create the ListHandler and attach comparators.
		ColumnSortEvent.ListHandler<UiKeyName> sortHandler = new ColumnSortEvent.ListHandler<UiKeyName>(dataProvider
				.getList());
		// Nulls sort first: an entry that is null or has a null name compares as -1 against a named
		// one and as equal to another such entry, while a named entry compares as 1 against it.
		Comparator<UiKeyName> nameCompare = new Comparator<UiKeyName>() {
			@Override
			public int compare(UiKeyName o1, UiKeyName o2) {
				int i = -1;
				if (o1 != null && o1.getName() != null) {
					if (o2 != null && o2.getName() != null) {
						i = o1.getName().compareTo(o2.getName());
					} else {
						i = 1;
					}
				} else if (o2 == null || o2.getName() == null) {
					i = 0;
				}
				return i;
            }
        };
		sortHandler.setComparator(nameColumn, nameCompare);
		table.addColumnSortHandler(sortHandler);

		// Add sort and refresh.
		table.getColumnSortList().push(nameColumn);
		// Firing the event applies the ascending name sort once at creation, so rows start ordered
		// before the user clicks a header.
		ColumnSortEvent.fire(table, table.getColumnSortList());
	}

	private Column<UiKeyName, String> createNameColumn() {
		Column<UiKeyName, String> nameColumn = new Column<UiKeyName, String>(new MaxLenTextInputCell()) {
            @Override
            public String getValue(UiKeyName key) {
                // A null name is shown as an empty string so the text cell never receives null.
                return (key.getName() == null ? "" : key.getName());
            }
		};
		nameColumn.setFieldUpdater(new FieldUpdater<UiKeyName, String>() {
            @Override
			public void update(int index, UiKeyName key, String value) {
                // Messages are cleared before the edit is stored so an earlier save result is not
                // left showing against changed data.
                clearParentMessages();
                key.setName(value);
				setDirty();
            }
        });
		nameColumn.setSortable(true);
		nameColumn.setDefaultSortAscending(true);
		return nameColumn;
	}
}
