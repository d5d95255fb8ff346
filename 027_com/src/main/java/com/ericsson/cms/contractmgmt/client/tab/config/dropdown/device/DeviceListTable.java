package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.device;

import com.ericsson.cms.contractmgmt.client.MaxLenTextInputCell;
import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiPlatform;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.SelectionCell;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Device List Table.
 */
public class DeviceListTable extends AbstractEditableTable<UiDevice> {
    private List<UiPlatform> platformList = new ArrayList<UiPlatform>();

    /**
     * Constructor.
     * @param cmCallback Parent callback for clearing messages.
     * @param recordDisplayName Name of the record for display on message
     */
    public DeviceListTable(ClearMessagesCallback cmCallback, String recordDisplayName) {
        super(new ArrayList<UiDevice>(), cmCallback, recordDisplayName);
    }

    /**
     * Constructor.
     * @param title Title for the table
     * @param displayRecordName Name of the Record for display
     */
    public DeviceListTable(String title, String displayRecordName) {
        super(title, displayRecordName);
    }

    /**
     * Constructor.
     * @param recordList List of Device records
     * @param platformList list of platform records.
     * @param title Table Title
     * @param recordDisplayName Table record Name
     */
    public DeviceListTable(List<UiDevice> recordList, List<UiPlatform> platformList, String title,
            String recordDisplayName) {
        super(recordList, title, recordDisplayName, true);
        this.platformList = platformList;
        initWidgets();
    }

    /**
     * A device is kept only if it has a non-blank name and a platform; rows with no platform
     * selected are dropped before saving.
     */
    @Override
    public List<UiDevice> getCollapsedRecordList() {
        List<UiDevice> collapsedList = new ArrayList<UiDevice>();

        // get the non-null and non-empty list from the table model records
        for (UiDevice curRecord : recordList) {
            if (curRecord != null && curRecord.getName() != null && !curRecord.getName().trim().isEmpty()
                    && curRecord.getPlatform() != null) {
                collapsedList.add(curRecord);
            }
        }

        return collapsedList;
    }

    @Override
    public void addNewRecord() {
        UiDevice newDevice = new UiDevice();

        // The first entry of the platform list, sorted by setPlatformList, becomes the default
        // platform; with no platforms the new device has none and is left out of the collapsed
        // list.
        if (platformList != null && !platformList.isEmpty()) {
            newDevice.setPlatform(platformList.get(0));
        }

        getRecords().add(newDevice);
    }

    /**
     * Set the platform list.  Order is important here because this matches the order displayed in the dropdown
     * list in the table.
     * @param platformList Platform list
     */
    public void setPlatformList(List<UiPlatform> platformList) {
        // The caller's list is sorted in place and kept by reference, so later changes to it by
        // the caller also change this table's list; a null list throws here.
        Collections.sort(platformList);
        this.platformList = platformList;
    }

    /**
     * Returns the platform list.  The order is consistent with the drop-down on the table.
     * @return platform list
     */
    public List<UiPlatform> getPlatformList() {
        return platformList;
    }

    /**
     * Returns the list of strings representing the platform list.
     * @return List of strings representing the platforms
     */
    public List<String> getPlatformStrings() {
        List<String> stringList = new ArrayList<String>();

        for (UiPlatform curPlatform : getPlatformList()) {
            stringList.add(curPlatform.getName());
        }
        return stringList;
    }

    /**
     * Create the table columns.
     * @param table Cell table to add columns and handlers.
     */
    @Override
    protected void createTable(CellTable<UiDevice> table) {
        Column<UiDevice, String> nameColumn = createNameColumn();
        table.addColumn(nameColumn, constants.deviceListHeading());

        Column<UiDevice, String> platformColumn = createPlatformColumn();
        table.addColumn(platformColumn, constants.platformListHeading());

        // Create the ListHandler and attach comparators.
        ColumnSortEvent.ListHandler<UiDevice> sortHandler = new ColumnSortEvent.ListHandler<UiDevice>(dataProvider.getList());
        // Nulls sort first: a null entry or null name compares as -1 against a named one and as
        // equal to another null; a named entry compares as 1 against a null one.
        Comparator<UiDevice> nameCompare = new Comparator<UiDevice>() {
            @Override
            public int compare(UiDevice o1, UiDevice o2) {
                int i = -1;
                if (o1 != null && o1.getName() != null) {
                    if (o2 != null && o2.getName() != null) {
                        i =  o1.getName().compareTo(o2.getName());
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
        // The same null-first rule applies, with platforms compared by their own natural order.
        sortHandler.setComparator(platformColumn, new Comparator<UiDevice>() {
            @Override
            public int compare(UiDevice o1, UiDevice o2) {
                int i = -1;
                if (o1 != null && o1.getPlatform() != null) {
                    if (o2 != null && o2.getPlatform() != null) {
                        i = o1.getPlatform().compareTo(o2.getPlatform());
                    } else {
                        i = 1;
                    }
                } else if (o2 == null || o2.getPlatform() == null) {
                    i = 0;
                }
                return i;
            }
        });
        table.addColumnSortHandler(sortHandler);

        // Add sort and refresh.
        table.getColumnSortList().push(nameColumn);
        ColumnSortEvent.fire(table, table.getColumnSortList());
    }

    private Column<UiDevice, String> createNameColumn() {
        Column<UiDevice, String> nameColumn = new Column<UiDevice, String>(new MaxLenTextInputCell()) {
            @Override
            public String getValue(UiDevice record) {
                return (record.getName() == null ? "" : record.getName());
            }
        };
        nameColumn.setFieldUpdater(new FieldUpdater<UiDevice, String>() {
            @Override
            public void update(int index, UiDevice record, String value) {
                clearParentMessages();
                record.setName(value);
                setDirty();
            }
        });
        nameColumn.setSortable(true);
        nameColumn.setDefaultSortAscending(true);
        return nameColumn;
    }

    private Column<UiDevice, String> createPlatformColumn() {
        // The drop-down options are fixed when the column is built, so setPlatformList must be
        // called before the table is created or later platforms will not appear.
        Column<UiDevice, String> platformColumn = new Column<UiDevice, String>(new SelectionCell(getPlatformStrings())) {
            @Override
            public String getValue(UiDevice record) {
                String value = "";
                if (record != null && record.getPlatform() != null) {
                    value = record.getPlatform().getName();
                }
                return value;
            }
        };
        platformColumn.setFieldUpdater(new FieldUpdater<UiDevice, String>() {
            @Override
            public void update(int index, UiDevice record, String value) {
                clearParentMessages();
                // If no platform has the chosen name, the device's platform becomes null and the
                // device is then left out of the collapsed list.
                UiPlatform selected = findPlatform(value, getPlatformList());
                record.setPlatform(selected);
                // The row is redrawn so the cell shows the platform actually stored, including an
                // empty value when no match was found.
                redrawRow(index);
                setDirty();
            }
        });
        platformColumn.setSortable(true);
        platformColumn.setDefaultSortAscending(true);
        return platformColumn;
    }

    /**
     * The first platform whose name matches exactly is returned; null when the name or the list is
     * null or nothing matches.
     */
    private static UiPlatform findPlatform(String name, List<UiPlatform> platformList) {
        if (platformList != null && name != null) {
            for (UiPlatform curPlatform : platformList) {
                if (name.equals(curPlatform.getName())) {
                    return curPlatform;
                }
            }
        }
        return null;
    }
}
