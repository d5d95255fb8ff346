/*
 * A modal popup for picking filter entries moves UIFilterEntity rows between two grids. The right
 * grid is paged and searchable and holds the entries not yet chosen; the left grid holds the
 * chosen ones. buildData fills both grids. The arrow buttons move rows through
 * removeDataToLeftPanel and removeDataToRightPanel, and each move keeps originalFullDataList (the
 * pool that searches scan) in step with the grids. OK saves both grid lists into the last-*Cache
 * lists, and Cancel reloads the grids from those saved lists. After every change the summary text
 * is pushed into the external text box and into the label above the left grid.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.publisher.CheckBoxHeader;
import com.ericsson.cms.epgmgmt.client.publisher.LocalSimplePager;
import com.ericsson.cms.epgmgmt.client.publisher.PaginationDataProvider;
import com.ericsson.cms.epgmgmt.client.publisher.TitleTextCell;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.RowStyles;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.RangeChangeEvent;
import com.google.gwt.view.client.SelectionModel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Builds its whole widget tree in the constructor, so every grid, header and label exists before
 * buildData or any button handler runs.
 */
public class PaginationCheckboxPanel extends PopupPanel {
    
    private final BusyIndicator busyIndicator = new BusyIndicator();
    private final EPGComponentMessages constantsMsg = GWT.create(EPGComponentMessages.class);
    // Holds the entries that are not selected; searching works on this list.
    private List<UIFilterEntity> originalFullDataList;

    /**
     * Header texts for the grid columns; index 0 titles the id column, 1 the name column and 2 the
     * secondary-filter column of both grids.
     */
    private final List<String> columnName;
    
    /**
     * Both tables are created in the build methods below; every move and search reads them and
     * their data providers.
     */
    @UiField(provided = true)
    private CellTable<UIFilterEntity> filterCellTable;
    @UiField(provided = true)
    private CellTable<UIFilterEntity> selectedCellTable;

    /**
     * Snapshots of the left and right grid contents, taken by buildData and by OK and restored by
     * Cancel; getLastSelectedDataIDListCache reads the left one.
     */
    private final List<UIFilterEntity> lastSelectedDataListCache = new ArrayList<>();
    private final List<UIFilterEntity> lastFilterDataListCache = new ArrayList<>();

    private final String primarySearchInputTip;
    private final String secondarySearchInputTip;

    /**
     * Total number of entries passed to the last buildData, counted before the selected ones were
     * taken out; it is the "of N" part of the summary text.
     */
    private int DB_FILTER_DATA_SIZE = 0;

    private static final int COLUMN_CHECKBOX_WIDTH = 10;
    private static final int COLUMN_ID_WIDTH = 20;
    private static final int COLUMN_NAME_WIDTH = 45;
    private static final int COLUMN_THE_SEC_FILTER_WIDTH = 26;

    /**
     * Rows per page of the right grid only; the left grid uses MAX_SELECTED_PAGE_SIZE so that all
     * its rows sit on one page.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FLEX_TABLE_HEIGHT = 255;
    private static final int POPUP_PANEL_WIDTH = 700;
    private static final int POPUP_PANEL_SUB_WIDTH = 325;

    private static final int SEARCH_PANEL_HEADER = 25;

    /**
     * Left-grid page size, large enough that getVisibleItems on the left grid returns every
     * selected row, which the ">>" button depends on.
     */
    private static final int MAX_SELECTED_PAGE_SIZE = 100000;

    /**
     * Cap on the number of selected entries, checked before each move into the left grid; a move
     * that would reach exactly 100 is still allowed.
     */
    private static final int MAX_SELECTED_SIZE = 100;

    private final String searchNoResultInfo = constantsMsg.publisherFilterSettingSearchNoResult();
    private final String maxSelectedSizeInfo = constantsMsg.publisherFilterSettingSelectMaxSizeInfo();
    private final String selectedFilterHeaderInfo = constantsMsg.publisherFilterSelectedFiltersHeader();

    private static final String STYLE_SELECTED_TITLE = "epg-msooverridesList-header";
    private static final String STYLE_CELLTABLE = "epg-exportsetting-cellTable";
    private static final String STYLE_CELLTABLE_CELL = "epg-exportsetting-cellTableCell";
    private static final String STYLE_SEARCH_INPUT_TIP = "epg-exportsetting-input-tip";
    private static final String STYLE_LABEL_MESSAGE = "epg-infoMessage";

    private final FlexTable flexTable = new FlexTable();
    private VerticalPanel rightPaginationFilterPanel;
    private ScrollPanel leftSelectedPanel;
    private CheckBoxHeader checkBoxSelectedHeader;
    private CheckBoxHeader checkBoxFilterHeader;

    private ButtonWidget createButton;
    private ButtonWidget cancelButton;

    /**
     * Text box outside the popup that gets the short summary ("All" or "Selected: x of y") after
     * each change.
     */
    private final TextBox infoShowTextBox;
    private Label selectedMessageInfoLabel;
    /**
     * Each provider feeds one grid: filterDataProvider the right, paged grid and
     * selectedDataProvider the left grid. Moves, searches and Cancel all replace or edit their
     * lists.
     */
    private final PaginationDataProvider filterDataProvider = new PaginationDataProvider();
    private final PaginationDataProvider selectedDataProvider = new PaginationDataProvider();

    // columnNames(0:id,1:name,2:secondaryFilter value)
    public PaginationCheckboxPanel(final List<String> columnName, final TextBox textBox, final String firstTip,
            final String secondTip) {
        // Passing true to PopupPanel makes the popup auto-hide when the user clicks outside it.
        super(true);
        this.columnName = columnName;
        this.infoShowTextBox = textBox;
        this.primarySearchInputTip = firstTip;
        this.secondarySearchInputTip = secondTip;
        // Builds all widgets at once; the popup stays empty until buildData supplies entries.
        createPopupPanel();
    }

    /**
     * Loads a fresh data set; it must run before any search or right move, since those read
     * originalFullDataList, which is set only here. For example, 50 entries with 3 of them
     * selected give a total of 50, a right grid of 47 rows and the summary "Selected: 3 of 50".
     */
    public void buildData(final List<UIFilterEntity> originalFullDataList, final List<UIFilterEntity> selectedDataList) {

        // Record the total size, then drop the selected entries from the full list
        DB_FILTER_DATA_SIZE = originalFullDataList.size();
        // Works on the caller's list itself: the selected entries are removed from that object,
        // and the same object is then kept as originalFullDataList.
        removeTheSelectedListFromOrigFullList(originalFullDataList, selectedDataList);

        // Process the cache data
        if (selectedDataList != null) {
            this.lastSelectedDataListCache.clear();
            this.lastSelectedDataListCache.addAll(selectedDataList);
        }
        if (originalFullDataList != null) {
            this.lastFilterDataListCache.clear();
            this.lastFilterDataListCache.addAll(originalFullDataList);
        }

        // Keeps a reference, not a copy, so later moves and Cancel change the caller's list too.
        this.originalFullDataList = originalFullDataList;
        this.filterDataProvider.addData(originalFullDataList, false);
        this.selectedDataProvider.addData(selectedDataList, false);
        // Argument 2 gives the short summary for the outer text box and 1 the "Selected n records"
        // label text; see buildSelectedInfoStr.
        infoShowTextBox.setText(buildSelectedInfoStr(2));
        selectedMessageInfoLabel.setText(buildSelectedInfoStr(1));

    }

    /**
     * A glass layer covers the page behind the popup. The popup height reuses the 325px sub-panel
     * width constant.
     */
    private void createPopupPanel() {
        setGlassEnabled(true);
        setWidth(POPUP_PANEL_WIDTH + "px");
        setHeight(POPUP_PANEL_SUB_WIDTH + "px");

        // Stacks the two-grid area, the OK/Cancel row and the busy indicator from top to bottom.
        final VerticalPanel hPanel = new VerticalPanel();
        hPanel.setHeight("35px");
        hPanel.add(buildMainPanel());
        hPanel.add(buildPanelButton());
        hPanel.add(busyIndicator);
        setWidget(hPanel);

    }

    /**
     * The two grid panels are built first because that creates filterCellTable, which buildPager
     * below needs, and both checkbox headers. The result is one row: selected grid in column 0,
     * arrow buttons in column 1, searchable grid in column 2.
     */
    private FlexTable buildMainPanel() {
        leftSelectedPanel = buildLeftSelectedPanel();
        rightPaginationFilterPanel = buildRightPaginationFilterPanel();

        selectedMessageInfoLabel = new Label();
        selectedMessageInfoLabel.setStyleName(STYLE_LABEL_MESSAGE);
        selectedMessageInfoLabel.setWidth(POPUP_PANEL_SUB_WIDTH + "px");
        selectedMessageInfoLabel.setHeight(SEARCH_PANEL_HEADER + "px");

        final FlexTable leftTable = new FlexTable();
        leftTable.setStylePrimaryName("epg-exportsetting-table-border");
        final FlexTable rightTable = new FlexTable();
        rightTable.addStyleName("epg-exportsetting-table-border");

        final HorizontalPanel selectedFilterHeader = buildSelectedFilterHeader();

        final VerticalPanel leftPanel = new VerticalPanel();
        leftPanel.add(selectedFilterHeader);
        leftPanel.add(selectedMessageInfoLabel);
        leftPanel.add(leftSelectedPanel);

        final VerticalPanel rightPanel = new VerticalPanel();
        rightPanel.add(buildSearchPanel());
        rightPanel.add(buildPager(filterCellTable));
        rightPanel.add(rightPaginationFilterPanel);

        // Both sides are placed in row 1 of their bordered tables, and the main flex table puts
        // all three parts in row 1.
        leftTable.setWidget(1, 0, leftPanel);
        rightTable.setWidget(1, 0, rightPanel);

        flexTable.setWidget(1, 0, leftTable);
        flexTable.setWidget(1, 1, buileMoveDataLabelPanel());
        flexTable.setWidget(1, 2, rightTable);

        return flexTable;
    }

    /**
     * Title bar of the left grid; the label sits bottom-centred in a full-width, 25px-high row.
     */
    private HorizontalPanel buildSelectedFilterHeader() {
        final Label selectedFilterHeader = new Label(selectedFilterHeaderInfo);
        selectedFilterHeader.setHeight(SEARCH_PANEL_HEADER + "px");
        final HorizontalPanel hpanel = new HorizontalPanel();
        hpanel.setWidth("100%");
        hpanel.add(selectedFilterHeader);

        hpanel.setStyleName(STYLE_SELECTED_TITLE);
        hpanel.setHeight(SEARCH_PANEL_HEADER + "px");
        hpanel.setCellVerticalAlignment(selectedFilterHeader, HasVerticalAlignment.ALIGN_BOTTOM);
        hpanel.setCellHorizontalAlignment(selectedFilterHeader, HasHorizontalAlignment.ALIGN_CENTER);
        return hpanel;
    }

    /**
     * Moves entries from the right grid to the left one. The move is all or nothing: with 95
     * selected and a 10-row page, 95 + 10 = 105 > 100, so only the cap message is shown and
     * neither grid changes.
     */
    private void removeDataToLeftPanel(final List<UIFilterEntity> fes) {
        final int selectedSize = selectedDataProvider.getDataProvider().getList().size();
        if ((selectedSize + fes.size()) > MAX_SELECTED_SIZE) {
            selectedMessageInfoLabel.setText(this.maxSelectedSizeInfo + " " + MAX_SELECTED_SIZE);
            return;
        }

        // The entries are added to the left provider and taken out of the right one, and both
        // displays are refreshed so the grids redraw at once.
        selectedDataProvider.addData(fes, true);
        selectedDataProvider.refreshDisplays();
        filterDataProvider.removeData(fes);
        filterDataProvider.refreshDisplays();
        infoShowTextBox.setText(buildSelectedInfoStr(2));

        // the moved entries are now selected,
        // so they must be removed from originalFullDataList.
        removeTheSelectedListFromOrigFullList(this.originalFullDataList, fes);

        // Both header checkboxes are unchecked, since the rows they stood for have moved.
        this.checkBoxFilterHeader.setValue(Boolean.valueOf(false), true);
        this.checkBoxSelectedHeader.setValue(Boolean.valueOf(false), true);
        selectedMessageInfoLabel.setText(buildSelectedInfoStr(1));
    }

    /**
     * Moves entries from the left grid back to the right one; unlike the left move, no cap is
     * checked.
     */
    private void removeDataToRightPanel(final List<UIFilterEntity> fes) {
        flexTable.setWidget(4, 1, busyIndicator);

        // Any "no result" panel is cleared first, since the right grid is about to get rows.
        removeFilterPanelSearchNoResult();

        selectedDataProvider.removeData(fes);
        selectedDataProvider.refreshDisplays();
        filterDataProvider.addData(fes, true);
        filterDataProvider.refreshDisplays();

        // Returned entries go back into the search pool, so later searches can find them again.
        this.originalFullDataList.addAll(fes);
        infoShowTextBox.setText(buildSelectedInfoStr(2));

        this.checkBoxFilterHeader.setValue(Boolean.valueOf(false), true);
        this.checkBoxSelectedHeader.setValue(Boolean.valueOf(false), true);
        selectedMessageInfoLabel.setText(buildSelectedInfoStr(1));

    }

    /**
     * Column of four arrow buttons. "<<" and ">>" move whatever rows are on the current page; "<"
     * and ">" move the checked rows on every page.
     */
    private VerticalPanel buileMoveDataLabelPanel() {
        final VerticalPanel moveLablePanel = new VerticalPanel();
        moveLablePanel.setWidth("10px");

        final String buttonWidth = "30px";
        final String buttonHeight = "19px";

        final Button moveCurrPageToLeftButton = new Button("<<");
        moveCurrPageToLeftButton.setWidth(buttonWidth);
        moveCurrPageToLeftButton.setHeight(buttonHeight);
        moveCurrPageToLeftButton.setTitle("move current page records to left");
        moveCurrPageToLeftButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // getVisibleItems returns only the current page of the right grid, which is at
                // most PAGE_SIZE rows.
                final List<UIFilterEntity> fes = filterCellTable.getVisibleItems();
                removeDataToLeftPanel(fes);
            }
        });

        final Button moveSelectedToLeftButton = new Button("<");
        moveSelectedToLeftButton.setWidth(buttonWidth);
        moveSelectedToLeftButton.setHeight(buttonHeight);
        moveSelectedToLeftButton.setTitle("move selected records to left");
        moveSelectedToLeftButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Collects checked rows from the whole right list, not just the visible page.
                final List<UIFilterEntity> fes = getCellTableAllRowCheckedValues(filterCellTable, filterDataProvider);
                removeDataToLeftPanel(fes);
            }
        });

        final Button moveSelectedToRightButton = new Button(">");
        moveSelectedToRightButton.setWidth(buttonWidth);
        moveSelectedToRightButton.setHeight(buttonHeight);
        moveSelectedToRightButton.setTitle("move selected records to right");
        moveSelectedToRightButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Checked rows of the left grid; all its rows are on one page because of its page
                // size.
                final List<UIFilterEntity> fes = getCellTableAllRowCheckedValues(selectedCellTable,
                        selectedDataProvider);
                removeDataToRightPanel(fes);
            }
        });

        final Button moveCurrPageToRightButton = new Button(">>");
        moveCurrPageToRightButton.setWidth(buttonWidth);
        moveCurrPageToRightButton.setHeight(buttonHeight);
        moveCurrPageToRightButton.setTitle("move all selected records to right");
        moveCurrPageToRightButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Click the button to move all selected records to the right
                final List<UIFilterEntity> fes = selectedCellTable.getVisibleItems();
                // Because the left grid holds every row on one page, its visible items are all
                // selected entries, so this empties the left grid.
                removeDataToRightPanel(fes);
            }
        });

        // Buttons sit in odd rows 1 to 9 with a 20px spacer in row 5, which splits the two left
        // moves from the two right moves.
        final FlexTable table = new FlexTable();
        table.setWidget(1, 0, moveCurrPageToLeftButton);
        table.setWidget(3, 0, moveSelectedToLeftButton);
        table.setWidget(5, 0, createLabel("", "1px", "20px"));
        table.setWidget(7, 0, moveSelectedToRightButton);
        table.setWidget(9, 0, moveCurrPageToRightButton);

        moveLablePanel.add(table);
        return moveLablePanel;

    }

    /**
     * Flag 1 gives the left label text, such as "Selected 3 records". Any other flag gives the
     * outer text box text: "All" when nothing is selected, otherwise for example "Selected: 3 of
     * 50".
     */
    private String buildSelectedInfoStr(final int flag) {
        final int selectedSize = selectedDataProvider.getDataProvider().getList().size();
        if (flag == 1) {
            return "Selected " + selectedSize + " records";
        } else {
            if (selectedSize == 0) {
                return "All";
            } else {
                return "Selected: " + selectedSize + " of " + DB_FILTER_DATA_SIZE;
            }
        }

    }

    /**
     * Pager for the right grid, 10 rows per page, with a row-info label beside it.
     */
    private HorizontalPanel buildPager(final CellTable<UIFilterEntity> cellTable) {

        final SimplePager.Resources pagerResources = GWT.create(SimplePager.Resources.class);
        final LocalSimplePager pager = new LocalSimplePager(SimplePager.TextLocation.CENTER, pagerResources, false,
                -1, true);
        pager.setDisplay(cellTable);
        // With a limited range the pager does not page past the last row.
        pager.setRangeLimited(true);
        pager.setPageSize(PAGE_SIZE);

        final Label rowInfoLabel = new Label();
        pager.setRowInfoLabel(rowInfoLabel);
        final HorizontalPanel pagerHpanel = new HorizontalPanel();
        pagerHpanel.add(pager);
        pagerHpanel.add(createLabel("", "5px", "1px"));
        pagerHpanel.add(rowInfoLabel);

        pagerHpanel.setCellVerticalAlignment(pager, HasVerticalAlignment.ALIGN_MIDDLE);
        pagerHpanel.setCellVerticalAlignment(createLabel("", "5px", "1px"), HasVerticalAlignment.ALIGN_MIDDLE);
        pagerHpanel.setCellVerticalAlignment(rowInfoLabel, HasVerticalAlignment.ALIGN_MIDDLE);
        pagerHpanel.setHeight("25px");

        return pagerHpanel;

    }

    /**
     * Create the scroll panel on the left
     * 
     * @return scroll panel holding the selected entries
     */
    private ScrollPanel buildLeftSelectedPanel() {
        // KEY_PROVIDER lets the multi-selection model match rows by key instead of by object
        // identity.
        selectedCellTable = new CellTable<>(UIFilterEntity.KEY_PROVIDER);
        selectedCellTable.setWidth("100%", true);
        // One huge page keeps every selected row visible in the scroll panel, so no pager is
        // needed on the left.
        selectedCellTable.setPageSize(MAX_SELECTED_PAGE_SIZE);

        // The checkbox manager ties the checkbox column to selection: a click on a row's checkbox
        // toggles that row in this model.
        final SelectionModel<UIFilterEntity> selectionModel = new MultiSelectionModel<>(UIFilterEntity.KEY_PROVIDER);
        selectedCellTable.setSelectionModel(selectionModel,
                DefaultSelectionEventManager.<UIFilterEntity> createCheckboxManager());

        // Header checkbox of the left grid; the move methods reset it after every move.
        this.checkBoxSelectedHeader = new CheckBoxHeader(false);

        initTableColumns(selectedCellTable, selectionModel, selectedDataProvider, checkBoxSelectedHeader);
        // From here on the left grid shows whatever selectedDataProvider holds.
        selectedDataProvider.addDataDisplay(selectedCellTable);

        final ScrollPanel scrollPanel = new ScrollPanel();
        scrollPanel.add(selectedCellTable);
        scrollPanel.setHeight(FLEX_TABLE_HEIGHT + "px");

        scrollPanel.setWidth(POPUP_PANEL_SUB_WIDTH + "px");
        return scrollPanel;
    }

    /**
     * Generate the scroll box on the right to select the object filter.
     * 
     * @return Filter pane within the right area
     */
    private VerticalPanel buildRightPaginationFilterPanel() {
        // Right-hand grid with the same setup as the left one, but paged with PAGE_SIZE through
        // the pager from buildPager.
        filterCellTable = new CellTable<>(UIFilterEntity.KEY_PROVIDER);
            filterCellTable.setWidth("100%", true);
        final SelectionModel<UIFilterEntity> selectionModel = new MultiSelectionModel<>(UIFilterEntity.KEY_PROVIDER);
        filterCellTable.setSelectionModel(selectionModel,
                DefaultSelectionEventManager.<UIFilterEntity> createCheckboxManager());

        this.checkBoxFilterHeader = new CheckBoxHeader(false);
        initTableColumns(filterCellTable, selectionModel, filterDataProvider, checkBoxFilterHeader);
        filterDataProvider.addDataDisplay(filterCellTable);

        // On every page change the header checkbox is worked out again for the new page, since the
        // header only stands for the visible rows.
        filterCellTable.addRangeChangeHandler(new RangeChangeEvent.Handler() {
            @Override
            public void onRangeChange(final RangeChangeEvent event) {
                int checkedNum = 0;
                final List<UIFilterEntity> visibList = filterCellTable.getVisibleItems();
                for (final UIFilterEntity fe : visibList) {
                    @SuppressWarnings("unchecked")
                    final Column<UIFilterEntity, Boolean> column = (Column<UIFilterEntity, Boolean>) filterCellTable
                            .getColumn(0);
                    // Column 0 is the checkbox column added first by initTableColumns; its value
                    // is whether the row is selected in the selection model.
                    if (column.getValue(fe)) {
                        checkedNum = checkedNum + 1;
                    }
                }
                checkBoxFilterHeader.setValue(Boolean.valueOf(false));
                // The header shows checked only when every visible row on the page is checked.
                if (!visibList.isEmpty() && checkedNum == visibList.size()) {
                    checkBoxFilterHeader.setValue(Boolean.valueOf(true));
                }
            }
        });

        final VerticalPanel vPanel = new VerticalPanel();
        vPanel.add(filterCellTable);
        vPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);
        vPanel.setHeight(FLEX_TABLE_HEIGHT + "px");
        vPanel.setWidth(POPUP_PANEL_SUB_WIDTH + "px");

        return vPanel;
    }

    /**
     * Builds the checkbox, id, name and secondary-filter columns in that order. The order is fixed
     * because other code reads column 0 as the checkbox column. Each sortable column gets its own
     * ListHandler bound to this provider's list. The id column is set as the initial sort column.
     */
    private void initTableColumns(final CellTable<UIFilterEntity> cellTable,
            final SelectionModel<UIFilterEntity> selectionModel, final PaginationDataProvider dataProvider,
            final CheckBoxHeader checkBoxHeader) {
        // #1.set cellTable style.
        setCellTableStyle(cellTable);

        // #2.set cellTable SelectBoxHeader listener, change all row selection
        // state according to the click of the head checkbox.
        addValueChangeHandler(cellTable, selectionModel, checkBoxHeader);

        // #3.set checkBox column
        final Column<UIFilterEntity, Boolean> checkBoxColumn = generateCheckBoxColumn(selectionModel);
        // The CheckBoxHeader is used as the header of the checkbox column, so clicking it fires
        // the handler set up in step 2.
        cellTable.addColumn(checkBoxColumn, checkBoxHeader);
        cellTable.setColumnWidth(checkBoxColumn, COLUMN_CHECKBOX_WIDTH, Style.Unit.PX);

        // #4.set Filter id column.
        final Column<UIFilterEntity, String> filterIdColumn = generateFilterIdColumn();
        filterIdColumn.setHorizontalAlignment(HasAlignment.ALIGN_LEFT);
        filterIdColumn.setSortable(true);
        // Each ListHandler sorts the list object that the provider returns when the handler is
        // built.
        final ColumnSortEvent.ListHandler<UIFilterEntity> idSortHandler = buildIdSortHandler(dataProvider,
                filterIdColumn);
        cellTable.addColumnSortHandler(idSortHandler);
        cellTable.addColumn(filterIdColumn, this.columnName.get(0));
        cellTable.setColumnWidth(filterIdColumn, COLUMN_ID_WIDTH, Style.Unit.PX);

        // #5.set Filter name column.
        final Column<UIFilterEntity, String> filterNameColumn = generateFilterNameColumn();
        filterNameColumn.setHorizontalAlignment(HasAlignment.ALIGN_LEFT);
        filterNameColumn.setSortable(true);
        final ColumnSortEvent.ListHandler<UIFilterEntity> nameSortHandler = buildNameSortHandler(dataProvider,
                filterNameColumn);
        cellTable.addColumnSortHandler(nameSortHandler);
        cellTable.addColumn(filterNameColumn, this.columnName.get(1));
        cellTable.setColumnWidth(filterNameColumn, COLUMN_NAME_WIDTH, Style.Unit.PX);

        // #6.set the second filter column.
        final Column<UIFilterEntity, String> theSecondaryFilterColumn = generateSecondaryFilterColumn();
        theSecondaryFilterColumn.setHorizontalAlignment(HasAlignment.ALIGN_LEFT);
        theSecondaryFilterColumn.setSortable(true);
        final ColumnSortEvent.ListHandler<UIFilterEntity> theSecondaryFilterSortHandler = buildSecondaryFilterSortHandler(
                dataProvider, theSecondaryFilterColumn);
        cellTable.addColumnSortHandler(theSecondaryFilterSortHandler);
        cellTable.addColumn(theSecondaryFilterColumn, this.columnName.get(2));
        cellTable.setColumnWidth(theSecondaryFilterColumn, COLUMN_THE_SEC_FILTER_WIDTH, Style.Unit.PX);

        // #.default sort: sort by columnID.
        cellTable.getColumnSortList().push(filterIdColumn);

    }

    /**
     * OK/Cancel row. OK saves the current grid contents as the new restore point; Cancel rolls
     * back to the last restore point. Both hide the popup.
     */
    private HorizontalContainer buildPanelButton() {

        final HorizontalContainer hPanel = new HorizontalContainer();
        hPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        hPanel.setWidth("100%");

        final HorizontalContainer hc = new HorizontalContainer();
        this.createButton = new ButtonWidget(" OK ");
        this.createButton.setWidth("65px");
        this.createButton.addStyleDependentName("act-towards-save-button");
        // OK only takes snapshots: both grid lists are copied into the caches, so a later Cancel
        // restores this state rather than the one from buildData.
        this.createButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                lastSelectedDataListCache.clear();
                lastSelectedDataListCache.addAll(selectedDataProvider.getDataProvider().getList());

                lastFilterDataListCache.clear();
                lastFilterDataListCache.addAll(filterDataProvider.getDataProvider().getList());

                hide();

            }
        });
        hc.add(this.createButton);

        this.cancelButton = new ButtonWidget("Cancel");
        this.cancelButton.setWidth("65px");
        this.cancelButton.addStyleDependentName("dataloss-button");
        // Cancel first rebuilds the search pool and then reloads both providers from the caches.
        this.cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Cancel reloads both grids from the state saved by the last OK or buildData. Any
                // moves made since then are undone in the grids and in originalFullDataList.
                if (originalFullDataList != null) {
                    // Every currently selected entry goes back into the pool, then the ones
                    // selected at the restore point come out. For example, X moved left since OK
                    // goes back in, and Y moved right since OK is taken out again.
                    originalFullDataList.addAll(selectedDataProvider.getDataProvider().getList());
                    removeTheSelectedListFromOrigFullList(originalFullDataList, lastSelectedDataListCache);
                }
                // Both providers get the cached lists in place of their current contents, and
                // refresh then redraws both grids.
                selectedDataProvider.addData(lastSelectedDataListCache, false);
                filterDataProvider.addData(lastFilterDataListCache, false);

                selectedDataProvider.getDataProvider().refresh();
                filterDataProvider.getDataProvider().refresh();

                infoShowTextBox.setText(buildSelectedInfoStr(2));
                selectedMessageInfoLabel.setText(buildSelectedInfoStr(1));
                hide();
            }
        });
        hc.add(this.cancelButton);

        hPanel.add(hc);

        return hPanel;
    }

    /**
     * Sorts by the secondary-filter value with plain String ordering; the column parameter name
     * does not limit it to cities.
     */
    private ColumnSortEvent.ListHandler<UIFilterEntity> buildSecondaryFilterSortHandler(
            final PaginationDataProvider dataProvider, final Column<UIFilterEntity, String> cityNameColumn) {
        final ColumnSortEvent.ListHandler<UIFilterEntity> theSecondaryFilterSortHandler = new ColumnSortEvent.ListHandler<>(
                dataProvider.getDataProvider().getList());
        theSecondaryFilterSortHandler.setComparator(cityNameColumn, new Comparator<UIFilterEntity>() {
            @Override
            public int compare(final UIFilterEntity o1, final UIFilterEntity o2) {

                // Uppercase letters sort before lowercase here, because String.compareTo compares
                // UTF-16 char values.
                return o1.getTheSecondaryFilter().compareTo(o2.getTheSecondaryFilter());
            }
        });
        return theSecondaryFilterSortHandler;
    }

    private Column<UIFilterEntity, String> generateSecondaryFilterColumn() {
        return new Column<UIFilterEntity, String>(new TitleTextCell()) {
            @Override
            public String getValue(final UIFilterEntity object) {
                return object.getTheSecondaryFilter();
            }
        };
    }

    /**
     * Sorts by filter name with case-sensitive String ordering.
     */
    private ColumnSortEvent.ListHandler<UIFilterEntity> buildNameSortHandler(final PaginationDataProvider dataProvider,
            final Column<UIFilterEntity, String> filterNameColumn) {
        final ColumnSortEvent.ListHandler<UIFilterEntity> nameSortHandler = new ColumnSortEvent.ListHandler<>(
                dataProvider.getDataProvider().getList());
        nameSortHandler.setComparator(filterNameColumn, new Comparator<UIFilterEntity>() {
            @Override
            public int compare(final UIFilterEntity o1, final UIFilterEntity o2) {
                return o1.getFilterName().compareTo(o2.getFilterName());
            }
        });
        return nameSortHandler;
    }

    private Column<UIFilterEntity, String> generateFilterNameColumn() {
        return new Column<UIFilterEntity, String>(new TitleTextCell()) {
            @Override
            public String getValue(final UIFilterEntity object) {
                return object.getFilterName();
            }
        };
    }

    /**
     * Sorts ids as numbers, so "9" comes before "10"; every filter id must parse as an int or
     * parseInt throws NumberFormatException.
     */
    private ColumnSortEvent.ListHandler<UIFilterEntity> buildIdSortHandler(final PaginationDataProvider dataProvider,
            final Column<UIFilterEntity, String> filterIdColumn) {
        final ColumnSortEvent.ListHandler<UIFilterEntity> idSortHandler = new ColumnSortEvent.ListHandler<>(
                dataProvider.getDataProvider().getList());
        idSortHandler.setComparator(filterIdColumn, new Comparator<UIFilterEntity>() {
            @Override
            public int compare(final UIFilterEntity o1, final UIFilterEntity o2) {
                // The difference of the two parsed ids is the result; its sign gives the order.
                return Integer.parseInt(o1.getFilterId()) - Integer.parseInt(o2.getFilterId());
            }
        });
        return idSortHandler;
    }

    private Column<UIFilterEntity, String> generateFilterIdColumn() {
        return new Column<UIFilterEntity, String>(new TextCell()) {
            @Override
            public String getValue(final UIFilterEntity object) {
                return object.getFilterId();
            }
        };
    }

    /**
     * Checking or unchecking a header selects or deselects only the rows on the grid's current
     * page; rows on other pages keep their state.
     */
    private void addValueChangeHandler(final CellTable<UIFilterEntity> cellTable,
            final SelectionModel<UIFilterEntity> selectionModel, final CheckBoxHeader checkBoxHeader) {
        checkBoxHeader.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(final ValueChangeEvent<Boolean> event) {
                // getVisibleItems limits the header's effect to the current page.
                final List<UIFilterEntity> rowItems = cellTable.getVisibleItems();
                for (final UIFilterEntity fe : rowItems) {
                    selectionModel.setSelected(fe, event.getValue());
                }
            }
        });
    }

    /**
     * Checkbox column whose state is read from the selection model, so "checked" and "selected"
     * are the same thing throughout this class.
     */
    private Column<UIFilterEntity, Boolean> generateCheckBoxColumn(final SelectionModel<UIFilterEntity> selectionModel) {
        // CheckboxCell(true, false) redraws on selection changes and leaves selection handling to
        // the checkbox event manager.
        return new Column<UIFilterEntity, Boolean>(new CheckboxCell(true, false)) {
            @Override
            public Boolean getValue(final UIFilterEntity object) {
                return selectionModel.isSelected(object);
            }
        };
    }

    /**
     * Gives the table its style and the same style to each row.
     */
    private void setCellTableStyle(final CellTable<UIFilterEntity> cellTable) {
        cellTable.setRowStyles(getRowStyles());
        cellTable.setStyleName(STYLE_CELLTABLE);
    }

    /**
     * Returns the same cell style for every row, whatever the row or its index.
     */
    private RowStyles<UIFilterEntity> getRowStyles() {
        final RowStyles<UIFilterEntity> rowStyle = new RowStyles<UIFilterEntity>() {
            @Override
            public String getStyleNames(final UIFilterEntity row, final int rowIndex) {
                return STYLE_CELLTABLE_CELL;
            }
        };
        return rowStyle;
    }

    /**
     * Builds the search box header above the right grid.
     * 
     * @return panel with both search boxes and the search icon
     */
    private HorizontalPanel buildSearchPanel() {
        // The two search boxes show their tip text as the starting value; the same text is their
        // hover title.
        final TextBox primarySearchBox = buildSearchBox(this.primarySearchInputTip, "120px");
        primarySearchBox.setTitle(this.primarySearchInputTip);
        final TextBox secondarySearchBox = buildSearchBox(this.secondarySearchInputTip, "120px");
        secondarySearchBox.setTitle(this.secondarySearchInputTip);

        // Enter in either box runs the search on both boxes' current values.
        primarySearchBox.addKeyPressHandler(buildKeyPressHandler(primarySearchBox, secondarySearchBox));
        secondarySearchBox.addKeyPressHandler(buildKeyPressHandler(primarySearchBox, secondarySearchBox));

        final ImageWidget searchButton = buildSearchIcon("");
        searchButton.setHeight("20px");
        searchButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                searchHandle(primarySearchBox.getValue(), secondarySearchBox.getValue());
            }
        });
        final HorizontalPanel searchPanel = new HorizontalPanel();
        searchPanel.setHeight(SEARCH_PANEL_HEADER + "px");

        searchPanel.add(primarySearchBox);
        searchPanel.add(createLabel("", "10px", "1px"));
        searchPanel.add(secondarySearchBox);
        searchPanel.add(createLabel("", "10px", "1px"));
        searchPanel.add(searchButton);

        searchPanel.setHeight(SEARCH_PANEL_HEADER + "px");

        return searchPanel;
    }

    /**
     * Only Enter runs a search; every other key is ignored here.
     */
    private KeyPressHandler buildKeyPressHandler(final TextBox primarySearchBox, final TextBox secondarySearchBox) {
        return new KeyPressHandler() {
            @Override
            public void onKeyPress(final KeyPressEvent event) {
                if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
                    searchHandle(primarySearchBox.getValue(), secondarySearchBox.getValue());
                }
            }
        };
    }

    // Text box that shows the tip as placeholder text until the user types.
    private TextBox buildSearchBox(final String searchInputTip, final String width) {
        // The tip text is put in as the box value with a grey tip style, and the handlers below
        // swap it for real input and back.
        final TextBox searchTextBox = new TextBox();
        searchTextBox.setWidth(width);
        searchTextBox.setValue(searchInputTip);
        searchTextBox.setFocus(true);
        searchTextBox.setStyleName(STYLE_SEARCH_INPUT_TIP);

        // clear the tip text on the first key press.
        searchTextBox.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(final KeyDownEvent event) {
                // Any key drops the tip style, so what the user types is shown in the normal
                // style.
                searchTextBox.setStyleName("");
                if (searchInputTip.equals(searchTextBox.getValue())) {
                    searchTextBox.setValue("");
                }
            }
        });

        // A click clears the tip text but keeps the tip style; the style goes away only on the
        // first key.
        searchTextBox.addMouseDownHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(final MouseDownEvent event) {
                if (searchInputTip.equals(searchTextBox.getValue())) {
                    searchTextBox.setValue("");
                }
            }
        });
        // On leaving an empty box the tip text and style come back; searchHandle treats that tip
        // text as empty.
        searchTextBox.addBlurHandler(new BlurHandler() {
            @Override
            public void onBlur(final BlurEvent event) {
                if ("".equals(searchTextBox.getValue())) {
                    searchTextBox.setValue(searchInputTip);
                    searchTextBox.setStyleName(STYLE_SEARCH_INPUT_TIP);
                }
            }
        });
        return searchTextBox;
    }

    /**
     * Filters the right grid by the two terms; a box that still shows its tip text counts as
     * empty.
     */
    private void searchHandle(String primarySearchFilter, String secondarySearchFilter) {

        removeFilterPanelSearchNoResult();
        // Tip text is swapped for "" here so it is never searched for as a real term.
        if (primarySearchInputTip.equals(primarySearchFilter)) {
            primarySearchFilter = "";
        }
        if (secondarySearchInputTip.equals(secondarySearchFilter)) {
            secondarySearchFilter = "";
        }

        // When both terms are empty after trimming, the grid shows the whole unselected pool
        // again, with the no-result panel if the pool is empty.
        if (StringUtils.isEmpty(StringUtils.trim(primarySearchFilter))
                && StringUtils.isEmpty(StringUtils.trim(secondarySearchFilter))) {
            filterDataProvider.addData(this.originalFullDataList, false);
            if (this.originalFullDataList.size() == 0) {
                addFilterPanelSearchNoResult();
            }

        } else {
            // The provider is reset to the full pool before searching, so each search scans all
            // unselected entries and not just the last result.
            filterDataProvider.addData(this.originalFullDataList, false);
            final List<UIFilterEntity> searhDatas = filterDataProvider.searchByIdOrName(primarySearchFilter,
                    secondarySearchFilter);
            // A non-empty result replaces the grid contents; a null or empty result clears the
            // grid and shows the no-result panel.
            if (searhDatas != null && searhDatas.size() > 0) {
                filterDataProvider.addData(searhDatas, false);
            } else {
                filterDataProvider.getDataProvider().getList().clear();
                addFilterPanelSearchNoResult();
            }
        }
        // One refresh at the end redraws the grid for whichever branch ran.
        filterDataProvider.refreshDisplays();
    }

    /**
     * Search icon image used as the search button; a click on it runs searchHandle.
     */
    private ImageWidget buildSearchIcon(final String tip) {
        final ImageWidget searchButtonIcon = new ImageWidget();
        searchButtonIcon.setUrl("cms_epgmgmt_ui/images/search-icon.png");
        searchButtonIcon.setTitle(tip);
        return searchButtonIcon;
    }

    /**
     * Adds a panel with the no-result message under the right grid. The panel's title is that
     * message, which is how removeFilterPanelSearchNoResult finds it later.
     */
    public void addFilterPanelSearchNoResult() {
        final Label noMsg = new Label(this.searchNoResultInfo);
        final VerticalPanel vp = new VerticalPanel();
        vp.setTitle(this.searchNoResultInfo);
        // Java evaluates this left to right, so 255 - 25 is worked out first and the height is
        // "230px".
        vp.setHeight(FLEX_TABLE_HEIGHT - SEARCH_PANEL_HEADER + "px");
        vp.add(noMsg);
        vp.add(createLabel("", "205px", "1px"));
        vp.setCellHorizontalAlignment(noMsg,
                HasHorizontalAlignment.HorizontalAlignmentConstant.startOf(HasDirection.Direction.DEFAULT));
        vp.setCellVerticalAlignment(noMsg, HasVerticalAlignment.ALIGN_TOP);
        rightPaginationFilterPanel.add(vp);
    }

    /**
     * Takes out each panel under the right grid whose title equals the no-result message that
     * addFilterPanelSearchNoResult sets.
     */
    private void removeFilterPanelSearchNoResult() {
        for (int i = 0; i < rightPaginationFilterPanel.getWidgetCount(); i++) {
            final Widget w = rightPaginationFilterPanel.getWidget(i);
            if (this.searchNoResultInfo.equals(w.getTitle())) {
                rightPaginationFilterPanel.remove(i);
            }
        }
    }

    /**
     * Returns every checked entry from the provider's whole list, so rows checked on other pages
     * are included.
     */
    private List<UIFilterEntity> getCellTableAllRowCheckedValues(final CellTable<UIFilterEntity> cellTable,
            final PaginationDataProvider dataProvider) {

        final List<UIFilterEntity> fes = new ArrayList<>();
        final List<UIFilterEntity> rowItems = dataProvider.getDataProvider().getList();
        for (final UIFilterEntity fe : rowItems) {
            @SuppressWarnings("unchecked")
            final Column<UIFilterEntity, Boolean> column = (Column<UIFilterEntity, Boolean>) cellTable.getColumn(0);
            if (column.getValue(fe)) {
                fes.add(fe);
            }
        }
        return fes;
    }

    /**
     * Returns the list object held by the left provider as is, not a copy.
     */
    public List<UIFilterEntity> getSelectedValue() {
        return selectedDataProvider.getDataProvider().getList();
    }

    /**
     * Ids of the entries now in the left grid, in grid order; an empty list, never null, when
     * nothing is selected.
     */
    public List<String> getSelectedValueIdList() {

        final List<UIFilterEntity> selectDatas = selectedDataProvider.getDataProvider().getList();

        final List<String> ids = new ArrayList<>();
        if (CollectionUtils.isEmpty(selectDatas)) {
            return ids;
        }
        for (final UIFilterEntity fe : selectDatas) {
            ids.add(fe.getFilterId());
        }
        return ids;

    }

    /**
     * Removes from originList, in place, each entry whose filter id is also in removeList, and
     * returns the same list. It returns null when either list is null. Matching uses the
     * comma-wrapped string from dataIdToStrJoinComma.
     */
    private List<UIFilterEntity> removeTheSelectedListFromOrigFullList(final List<UIFilterEntity> originList,
            final List<UIFilterEntity> removeList) {
        if (originList != null && removeList != null) {
            final String removeIdString = dataIdToStrJoinComma(removeList);
            final Iterator<UIFilterEntity> it = originList.iterator();
            while (it.hasNext()) {
                // The commas around the id prevent partial matches: with removed ids 12 and 7 the
                // string is ",12,,7,", so id 2 (",2,") is not found, while 7 is.
                if (removeIdString.contains("," + it.next().getFilterId() + ",")) {
                    it.remove();
                }
            }
            return originList;
        } else {
            return null;
        }

    }

    /**
     * Wraps each id in commas and joins them, for example 12 and 7 give ",12,,7,"; an empty list
     * gives "".
     */
    private String dataIdToStrJoinComma(final List<UIFilterEntity> dataList) {
        final StringBuffer sb = new StringBuffer();
        for (final UIFilterEntity fe : dataList) {
            sb.append(",").append(fe.getFilterId()).append(",");
        }
        return sb.toString();

    }

    /**
     * Ids from the snapshot taken at the last buildData or OK. Unlike getSelectedValueIdList, it
     * returns null rather than an empty list when the snapshot is empty.
     */
    public List<String> getLastSelectedDataIDListCache() {
        if (CollectionUtils.isEmpty(this.lastSelectedDataListCache)) {
            return null;
        }

        final List<String> ids = new ArrayList<>(this.lastSelectedDataListCache.size());
        for (final UIFilterEntity fe : this.lastSelectedDataListCache) {
            ids.add(fe.getFilterId());
        }
        return ids;

    }

    /**
     * Used mostly for fixed-size blank spacers; an empty width or height leaves that size unset.
     */
    private Label createLabel(final String text, final String width, final String height) {
        final Label label = new Label(text);
        if (StringUtils.isNotEmpty(width)) {
            label.setWidth(width);
        }
        if (StringUtils.isNotEmpty(height)) {
            label.setHeight(height);
        }
        return label;
    }

    /**
     * Returns the snapshot list itself, so callers share it with Cancel.
     */
    public List<UIFilterEntity> getLastSelectedDataListCache() {
        return lastSelectedDataListCache;
    }

    public List<UIFilterEntity> getLastFilterDataListCache() {
        return lastFilterDataListCache;
    }

    /**
     * Overwrites the left grid's label text; the next move or buildData replaces it with the
     * selection count.
     */
    public void setSelectedMessageInfoLabel(final String info) {
        this.selectedMessageInfoLabel.setText(info);
    }

}
