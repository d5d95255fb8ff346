package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.publisher.PaginationDataProvider;
import com.ericsson.cms.epgmgmt.client.widget.table.ElementUtils;
import com.google.common.collect.Lists;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.Range;
import com.google.gwt.view.client.RangeChangeEvent;
import com.google.gwt.view.client.SelectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Child order is fixed: 0 is the header bar, 1 is the cell table, 2 is the pager.
 * removeBottomWidget relies on the pager sitting at index 2.
 */
public class DataTable extends VerticalPanel {
    /**
     * The default display number.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * The filter table's header for select all.
     */
    CheckBoxHeader checkBoxFilterHeader = new CheckBoxHeader();
    /**
     * The table's columns.
     */
    private List<String> columns = Lists.newArrayList();
    /**
     * The provider of the table data.
     */
    private PaginationDataProvider dataProvider ;

    private static final String PERCENT_100 = "100%";
    /**
     * the table to display all the data.
     */
    protected CellTable<UIFilterEntity> cellTable;
    /**
     * the pager widget to implement the pagination.
     */
    private SimplePagerLinkBar simplePagerBar;
    /**
     * The header of data table.
     */
    private HorizontalPanel dataTableHeader;
    /**
     * The header's name for the data table.
     */
    private String headerName;
    /**
     * Show the data record number and header's name.
     */
    private Label headerInfoLabel;
    
    public DataTable(final String headerName, final List<String> columns) {
    	this.headerName = headerName;
        addStyleName("epg-stationfilter-data-table");
        setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        dataProvider = new PaginationDataProvider();
        this.columns.addAll(columns);
        initTable(dataProvider, columns);
    }

    
    /**
     * @param dataProvider the data provider.
     * @param columns the columns.
     */
    protected void initTable(PaginationDataProvider dataProvider,
            final List<String> columns) {
        
        // The table and the selection model share KEY_PROVIDER, so records are matched by key
        // rather than by object identity.
        SelectionModel<UIFilterEntity> selectionModel = new MultiSelectionModel<UIFilterEntity>(UIFilterEntity.KEY_PROVIDER);
        cellTable = new CellTable<UIFilterEntity>(UIFilterEntity.KEY_PROVIDER);
        cellTable.setPageSize(DEFAULT_PAGE_SIZE);
        cellTable.setWidth(PERCENT_100,true);
        // With the checkbox manager, selection changes only through the checkbox column, not
        // through clicks elsewhere on a row.
        cellTable.setSelectionModel(selectionModel, DefaultSelectionEventManager.<UIFilterEntity> createCheckboxManager());
        
        EPGDefaultSelectionTableBuilder defaultTable = new EPGDefaultSelectionTableBuilder(columns, cellTable, selectionModel, dataProvider, checkBoxFilterHeader);
        defaultTable.initTableColumns();
        
        dataProvider.addDataDisplay(cellTable);
        cellTable.addRangeChangeHandler(new RangeChangeEvent.Handler() {
            public void onRangeChange(final RangeChangeEvent event) {
                int checkedNum = 0;
                List<UIFilterEntity> visibList = getVisibleItems();
                for (UIFilterEntity fe : visibList) {
                    // Column 0 is read as the Boolean check column. Its value is unboxed, so a
                    // null value throws.
                    Column<UIFilterEntity, Boolean> column = (Column<UIFilterEntity, Boolean>) cellTable.getColumn(0);
                    if (column.getValue(fe)) {
                        checkedNum++;
                    }
                }
                checkBoxFilterHeader.setValue(false);
                // The header is checked only when the page has rows and every visible row is
                // checked.
                if (!visibList.isEmpty() && checkedNum == visibList.size()) {
                    checkBoxFilterHeader.setValue(true);
                }
            }
        });

        add(createDataHeaderBar());
        add(cellTable);
        // This must run after add, because the table only has a parent row once it sits in this
        // panel.
        ElementUtils.findParentTR(cellTable).addClassName("epg-stationfilter-data-table-celltable");
    }


    private void refreshPageLinkBar() {
        refreshPageLinkBar(false);
    }

    /**
     * refresh LinkBar per remove or add operator.
     * @param newPage true if the removeData will change the currentPage
     */
    private void refreshPageLinkBar(final boolean newPage) {
        // 0 means no pager yet, so there is no page position to restore.
        int currentPage = 0;
        if(simplePagerBar != null) {
            currentPage = simplePagerBar.getCurrentPage();
        }
        // The pager is rebuilt on every refresh so that its page count follows the new row count.
        simplePagerBar = new SimplePagerLinkBar(this, getRowCount(), 330, true, 3);
        simplePagerBar.addStyleName("epg-stationfilter-linkbar");

        if (currentPage > 0) {
            int startPage = getStartPage(currentPage);
            // newPage steps back one page, never below page 1, when a removal may have emptied the
            // current page.
            if (newPage && currentPage > 1) {
                currentPage --;
            }
            //如果当前页码被设置为从startPage开始，则当页面被删除时，SimplePagerLinkBar里面的更新的属性，并不修改当前页码，这时需要手动调整，否则，当翻页到前面一组页码的时候，最后一页将会被重新选中。
            if (startPage > currentPage) {
                startPage = currentPage;
            }
            simplePagerBar.setStartPage(startPage, currentPage);
        }
        // 处于良好更新fe_user的用户体验而设置替换linkBar的方式。
        addBottomWidget(simplePagerBar);

    }

    /**
     * 返回数据总数.
     * 
     * @return the number of data records.
     */
    public int getRowCount() {
        // Counts every row in the provider, not only the visible page.
        return dataProvider.getDataProvider().getList().size();
    }

    /**
     * @param currentPage the currentPage
     * @return The start page of the page group.
     */
    private int getStartPage(final int currentPage) {
        // Pages are grouped in tens starting at 1. Page 7 gives 1, page 10 gives 1, page 20 gives
        // 11, and page 23 gives 21.
        return currentPage % 10 == 0 ? currentPage - 9 : currentPage / 10 * 10 + 1;
    }

    /**
     * add new widget to the data table.
     * 
     * @param widget the Widget
     */
    private void addBottomWidget(final Widget widget) {
        removeBottomWidget();
        add(widget);
    }

    /**
     * remove the bottom widget.
     */
    private void removeBottomWidget() {

        // With only the header and table present there is no pager to remove.
        if (this.getWidgetCount() <= 2) {
            return;
        }
        this.remove(2);
    }
    
    /**
     * Set the rows of data in the table to unchecked.
     * 
     * @param selections the selection of the table.
     */
    public void clearSelection(final List<UIFilterEntity> selections) {
        for (UIFilterEntity uiFilterEntity : selections) {
            this.cellTable.getSelectionModel().setSelected(uiFilterEntity, false);
        }
    }

    /**
     * Get the table header for select all.
     * 
     * @return checkBoxFilterHeader
     */
    public CheckBoxHeader getCheckBoxFilterHeader() {
        return checkBoxFilterHeader;
    }

    /**
     * reset the checked header.
     * 
     * @param seleced true if the header is checked.
     */
    public void setCheckBoxHeadValue(final Boolean seleced) {
        checkBoxFilterHeader.setValue(seleced);
    }

    /**
     * @return the selected record of the table.
     */
    public List<UIFilterEntity> getCellTableAllRowCheckedValues() {
        List<UIFilterEntity> fes = new ArrayList<UIFilterEntity>();
        List<UIFilterEntity> rowItems = dataProvider.getDataProvider().getList();
        for (UIFilterEntity fe : rowItems) {
            Column<UIFilterEntity, Boolean> column = (Column<UIFilterEntity, Boolean>) cellTable.getColumn(0);
            if (column.getValue(fe)) {
                fes.add(fe);
            }
        }

        return fes;
    }

    /**
     * @return the data record which be shown in the table.
     */
    public List<UIFilterEntity> getVisibleItems() {
        return this.cellTable.getVisibleItems();
    }

    /**
     * @return the visible range of the table.
     */
    public Range getVisibleRange() {
        return this.cellTable.getVisibleRange();
    }

    /**
     * 是否显示的是数据是精确的.
     * 
     * @return true if the data in this table is accurate.
     */
    public boolean isRowCountExact() {
        return this.cellTable.isRowCountExact();
    }
    
    /**
     * 设置当前表格显示的当前页码和分页标签。
     * @param startRowIndex 记录起始值（从0开始记录）
     * @param pageSize
     */
    public void setVisibleRange(final int startRowIndex, final int pageSize) {
        this.cellTable.setVisibleRange(startRowIndex, pageSize);
    }

    /**
     * @return the size of page.
     */
    public int getPageSize() {
        return this.cellTable.getPageSize();
    }
    
    /**
     * move current page to the first page.
     */
    public void moveToFirstPage() {
		// The pager exists only after addData, removeData, updateData, clearData or refresh has
		// run.
		simplePagerBar.moveToFirstPage();
	}


    /**
     * remove the fes records in the table.
     * 
     * @param fes the record to be removed.
     */
    public void removeData(final List<UIFilterEntity> fes) {
        this.removeData(fes, false);
    }

    /**
     * remove the fes record in the table.
     * 
     * @param fes the record to be removed.
     * @param onePage true if the click happened in single page.
     */
    public void removeData(final List<UIFilterEntity> fes, final boolean onePage) {
        // Selection is cleared before removal so that removed records do not stay selected in the
        // model. The header is reset because the page contents change.
        clearSelection(fes);
        dataProvider.removeData(fes);
        dataProvider.refreshDisplays();
        setCheckBoxHeadValue(false);
        refreshPageLinkBar(onePage);
        refreshHeaderInfo();
    }
    
    /**
     * add fes to the table.
     * 
     * @param fes the records to be inserted.
     */
    public void addData(final List<UIFilterEntity> fes) {
        dataProvider.addData(fes);
        dataProvider.refreshDisplays();
        setCheckBoxHeadValue(false);
        refreshPageLinkBar();
        refreshHeaderInfo();
    }
    
    /**
     * reset all the data in the data table.
     * 
     * @param fes the new data.
     */
    public void updateData(final List<UIFilterEntity> fes) {
		dataProvider.clear();
        // Clearing first makes this a full replace. addData then refreshes the display, pager and
        // count.
        addData(fes);
	}

    
    /**
     * show the tool bar for handle the selector data.
     * 
     * @param dataSelectionToolBar the top menu bar
     */
    public void addToolBar(final DataSelectionToolBar dataSelectionToolBar) {
        // Index 0 holds the header label and index 1 the toolbar, so a second call replaces the
        // toolbar instead of stacking it.
        if (dataTableHeader.getWidgetCount() > 1) {
            dataTableHeader.remove(1);
        }
        dataTableHeader.add(dataSelectionToolBar);
        dataTableHeader.setCellHorizontalAlignment(dataSelectionToolBar, HasHorizontalAlignment.ALIGN_RIGHT);
    }

    protected HorizontalPanel createDataHeaderBar() {
        dataTableHeader = new HorizontalPanel();
        dataTableHeader.addStyleName("epg-stationfilter-selection-datatable-header");
        dataTableHeader.add(createHeaderLabel());
        // headerInfoLabel is assigned inside createHeaderLabel, which runs in the add call on the
        // line above, so it is set by this point.
        dataTableHeader.setCellHorizontalAlignment(headerInfoLabel, HasHorizontalAlignment.ALIGN_LEFT);
        return dataTableHeader;
    }

    private Label createHeaderLabel() {
        headerInfoLabel = new Label();
        headerInfoLabel.addStyleName("epg-stationfilter-recordnumber-label");
        headerInfoLabel.setStylePrimaryName("epg-13size-bold-text");
        // This works because the constructor assigns dataProvider before initTable, and
        // getRowCount reads from it.
        refreshHeaderInfo();

        return headerInfoLabel;
    }

    private void refreshHeaderInfo() {
        String infoHtml = "<span class='epg-stationfilter-datatable-header-text'>" + headerName + "</span>"
                + "<span class='epg-stationfilter-datatable-header-grey-text'>" + "(" + getRowCount() + ")" + "</span>";
        headerInfoLabel.getElement().setInnerHTML(infoHtml);
    }
    /**
     * @return all data in the table.
     */
    public List<UIFilterEntity> getAllData() {
        // Returns a copy, so changes to the result do not touch the table.
        return new ArrayList<UIFilterEntity>(dataProvider.getData());
    }

    public void clearData() {
    	dataProvider.clear();
        refresh();
    }

	/**
	 * The empty override means clear() leaves the header, table and pager in place. Use clearData
	 * to empty the rows.
	 */
	@Override
	public void clear() {
	}

	public void refresh() {
        dataProvider.refreshDisplays();
        refreshPageLinkBar();
        refreshHeaderInfo();
	}
}
