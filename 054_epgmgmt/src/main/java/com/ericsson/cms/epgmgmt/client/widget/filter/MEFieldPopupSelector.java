/*
 * Builds the popup used to pick ME fields, with two table panels side by side. The left panel
 * holds a search box above a table of available records. The right panel holds a tip label above a
 * table of selected records, and that table carries a selection toolbar. Both tables are given to
 * the inherited mediator, and the toolbar is built on that same mediator. Each table is a
 * DataTableEx: a paged checkbox table whose header checkbox is set again on every page change, and
 * whose one text column shows each entity's filter name.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.publisher.PaginationDataProvider;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.SearchTextBox;
import com.ericsson.cms.epgmgmt.client.widget.table.ElementUtils;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.RangeChangeEvent;
import com.google.gwt.view.client.SelectionModel;

import java.util.ArrayList;
import java.util.List;

public class MEFieldPopupSelector extends PopupComplexDataSelector {

    /**
     * Initial capacity of the column-name list: the table shows one text column besides the
     * checkbox column.
     */
    private static final int COLUMNS_IN_PAGINATION_PANEL = 1;

    /**
     * Static because the constructor reads it while building the arguments to super, before any
     * instance field exists.
     */
    private static final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

    public MEFieldPopupSelector() {
        // Passes the popup title, the one-entry column list and the hint texts for the primary and
        // secondary search boxes to the parent.
        super(constantsMsg.meFieldFilterTitle(), createTableColumn(), constantsMsg.meFieldPrimarySearchTip(),
                constantsMsg.meFieldSecondarySearchTip());
    }

    /**
     * Static so it can be called inside the super(...) arguments. The list holds only the
     * localized field-name header.
     */
    private static List<String> createTableColumn() {
        List<String> columnName = new ArrayList<String>(COLUMNS_IN_PAGINATION_PANEL);
        columnName.add(constantsMsg.meFieldColumnFieldName());
        return columnName;
    }

    @Override
    protected FlexTable buildLeftPanel() {
        // Row 0 holds the search box and row 1 holds the available-records table.
        FlexTable leftDataArea = createDataTableContainer();

        leftDataArea.setWidget(0, 0, createSearchBoxPanel());

        filterCellTable = new DataTableEx(constantsMsg.meAvailableRecordInfo(filterName), getColumnName());
        // The mediator gets this table and, in buildRightPanel, the selected table and the
        // toolbar, so all three share one mediator.
        mediator.setFilterCellTable(filterCellTable);

        leftDataArea.setWidget(1, 0, filterCellTable);
        return leftDataArea;
    }

    @Override
    protected FlexTable buildRightPanel() {
        FlexTable rightDataArea = createDataTableContainer();

        // The tip fills the panel width and is 40px high, the same height as the search panel on
        // the left, so the two tables start at the same height.
        Label rightTipLabel = WidgetUtils.createLabel(constantsMsg.meSelectorTipInfo(filterName), "100%",
                WidgetUtils.parsePX(40));
        rightDataArea.setWidget(0, 0, rightTipLabel);

        // The header text comes from the station message key, with filterName filled in.
        selectedCellTable = new DataTableEx(constantsMsg.stationHeaderSelectedRecordInfo(filterName), getColumnName());
        mediator.setSelectedCellTable(selectedCellTable);

        selectedCellTable.addToolBar(new DataSelectionToolBar(mediator));

        rightDataArea.setWidget(1, 0, selectedCellTable);
        return rightDataArea;
    }

    @Override
    protected HorizontalPanel createSearchBoxPanel() {
        HorizontalPanel hp = new HorizontalPanel();

        hp.setHeight(WidgetUtils.parsePX(40));

        // Both boxes are created, but only the primary box is added to the panel. The secondary
        // box's value is still sent with every search.
        primarySearchBox = new SearchTextBox("290px", primarySearchInputTip);
        secondarySearchBox = new SearchTextBox("140px", secondarySearchInputTip);

        hp.add(primarySearchBox);

        primarySearchBox.addSearchHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // A search sends the current text of both boxes.
                searchHandle(primarySearchBox.getValue(), secondarySearchBox.getValue());
            }
        });

        primarySearchBox.addCleanHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Clearing the primary box runs the search again with empty primary text, keeping
                // the secondary value.
                searchHandle("", secondarySearchBox.getValue());
            }
        });

        return hp;
    }

    /**
     * Builds two columns: a checkbox column and an id column that shows the filter name in place
     * of the filter id.
     */
    public static class EPGDefaultSelectionTableBuilderEx extends EPGDefaultSelectionTableBuilder {

        public EPGDefaultSelectionTableBuilderEx(List<String> columnName,
                CellTable<UIFilterEntity> cellTable,
                SelectionModel<UIFilterEntity> selectionModel,
                PaginationDataProvider dataProvider, CheckBoxHeader header) {
            super(columnName, cellTable, selectionModel, dataProvider, header);
        }

        @Override
        public void initTableColumns() {
            setCellTableStyle();
            // The checkbox column is built first, so it is column 0. DataTableEx's range handler
            // depends on that index.
            buildCheckBoxColumn();

            Column<UIFilterEntity, String> filterIdColumn = buildIdColumn();
            // Pushing the id column onto the sort list makes it the table's primary sort column.
            cellTable.getColumnSortList().push(filterIdColumn);
        }

        @Override
        protected Column<UIFilterEntity, String> generateFilterIdColumn() {
            return new Column<UIFilterEntity, String>(new TextCell()) {

                @Override
                public String getValue(UIFilterEntity object) {
                    // Shows the localized name. The filter id stays hidden and serves as the
                    // selection key.
                    return object.getFilterName();
                }
            };
        }
    }

    /**
     * Paged checkbox table that builds its cell table with EPGDefaultSelectionTableBuilderEx.
     */
    public static class DataTableEx extends DataTable {

        public DataTableEx(String headerName, List<String> columns) {
            super(headerName, columns);
        }

        @Override
        protected void initTable(PaginationDataProvider dataProvider, List<String> columns) {
            // Allows many selected rows. UIFilterEntity.KEY_PROVIDER keys the selection, so two
            // entity objects with the same key count as the same row.
            SelectionModel<UIFilterEntity> selectionModel =
                    (SelectionModel<UIFilterEntity>) new MultiSelectionModel<UIFilterEntity>(
                            UIFilterEntity.KEY_PROVIDER);

            // Uses the same key provider as the selection model, so table rows and selection state
            // match by key.
            cellTable = new CellTable<UIFilterEntity>(UIFilterEntity.KEY_PROVIDER);
            // Shows 10 rows per page. The header checkbox below is computed for these 10 visible
            // rows only.
            cellTable.setPageSize(10);
            cellTable.setWidth("100%", true);
            // The checkbox event manager ties selection to the checkbox column.
            cellTable.setSelectionModel(selectionModel, DefaultSelectionEventManager
                    .<UIFilterEntity> createCheckboxManager());
            EPGDefaultSelectionTableBuilder defaultTable = new EPGDefaultSelectionTableBuilderEx(columns, cellTable,
                    selectionModel, dataProvider, checkBoxFilterHeader);

            // Columns are built before the data provider is attached, so the first data push
            // already has columns to render into.
            defaultTable.initTableColumns();
            dataProvider.addDataDisplay(cellTable);
            cellTable.addRangeChangeHandler(new RangeChangeEvent.Handler() {
                @Override
                public void onRangeChange(RangeChangeEvent event) {
                    // Column 0 is the Boolean checkbox column, because initTableColumns builds it
                    // first. On every page change the header is ticked again only if every
                    // visible row on the page is ticked.
                    int checkedNum = 0;
                    List<UIFilterEntity> visibList = DataTableEx.this.getVisibleItems();
                    for (UIFilterEntity fe : visibList) {
                        Column<UIFilterEntity, Boolean> column =
                                (Column<UIFilterEntity, Boolean>) DataTableEx.this.cellTable.getColumn(0);
                        if (column.getValue(fe)) {
                            checkedNum++;
                        }
                    }
                    // Clearing the header first leaves it unticked unless the check below passes.
                    // With 9 of 10 rows ticked, or an empty page, it stays false; only 10 of 10
                    // sets it true.
                    DataTableEx.this.checkBoxFilterHeader.setValue(false);

                    if (!visibList.isEmpty() && checkedNum == visibList.size()) {
                        DataTableEx.this.checkBoxFilterHeader.setValue(true);
                    }
                }
            });

            // The header bar sits above the cell table inside this panel.
            add(createDataHeaderBar());
            add(cellTable);
            // Adds the style class to the table row that contains the cell table.
            ElementUtils.findParentTR(cellTable).addClassName("epg-stationfilter-data-table-celltable");
        }
    }
}
