/*
 * Implements a modal, auto-hiding popup for picking filter entities: entries move between an
 * "available" table on the left and a "selected" table on the right, with a cap on how many may be
 * selected. buildData lays out the widgets and fills both tables; SelectorMediator relays the move
 * buttons and toolbar back into removeDataToLeftPanel and removeDataToRightPanel. availableData
 * mirrors the left table's full, unsearched contents and is kept sorted by id, while
 * lastSelectedData holds the committed selection. OK fires listeners only when the selection
 * differs from that snapshot and then re-snapshots it; Cancel rebuilds both tables from it.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.OkCancelButtonPanel;
import com.ericsson.cms.epgmgmt.client.widget.SearchTextBox;
import com.ericsson.cms.epgmgmt.client.widget.UIEntitySorter;
import com.ericsson.cms.epgmgmt.client.widget.html5.file.FileUtils;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.List;

public class PopupComplexDataSelector extends PopupPanel {
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

    /**
     * The default maximum selected size is 2000.
     */
    private static final int DEFAULT_MAX_SELECTED_SIZE = 2000;

    /**
     * The tip information will take 40px space. This variable is used to make
     * the layout nice.
     */
    private static final int SEARCH_BOX_TIP_HEIGHT = 40;

    /**
     * Only this class reads it.
     */
    private static final int POPUP_PANEL_HEIGHT = 360;

    private final List<String> columnName;

    protected final String filterName;

    protected DataTable filterCellTable;

    protected DataTable selectedCellTable;

    /**
     * Entries not in the selected table, sorted by id; searches filter this list rather than the
     * left table's current rows.
     */
    private List<UIFilterEntity> availableData = Lists.newArrayList();;

    /**
     * This data will store the last selected data.<br>
     * If this value is modified, then select change event will be sent.<br>
     * if Cancel button clicked, the selected data will be reset to this data.
     */
    private final List<UIFilterEntity> lastSelectedData = new ArrayList<UIFilterEntity>();

    protected final String primarySearchInputTip;

    protected final String secondarySearchInputTip;

    private final String searchNoResultInfo = constantsMsg.publisherFilterSettingSearchNoResult();

    private final String maxSelectedSizeInfo = constantsMsg.publisherFilterSettingSelectMaxSizeInfo();

    private VerticalPanel leftPaginationFilterPanel;

    private final FlexTable floorLayerTable = new FlexTable();

    protected SearchTextBox primarySearchBox;

    protected SearchTextBox secondarySearchBox;

    /**
     * Upper bound on selected rows, checked as current row count plus the rows being added, so
     * 1995 selected plus a 10-row page (2005) is refused.
     */
    private int maximumSelectionSize = DEFAULT_MAX_SELECTED_SIZE;

    /**
     * Notified from triggerSelectionChangeEvent with the selected id list, in registration order.
     */
    private List<SelectionChangedListener> listeners = new ArrayList<SelectionChangedListener>();

    /**
     * Created in the constructor before either table exists; the build methods hand it each new
     * table.
     */
    protected SelectorMediator mediator;

    public PopupComplexDataSelector(String filterName, List<String> columnName,
            String firstTip, String secondTip) {
        // The true argument makes the panel auto-hide on an outside click; setModal then keeps
        // events from reaching other widgets while it is open.
        super(true);
        this.filterName = filterName;
        this.columnName = columnName;
        this.primarySearchInputTip = firstTip;
        this.secondarySearchInputTip = secondTip;
        mediator = new SelectorMediator(this);
        setModal(true);
    }

    /**
     * Each call rebuilds the whole layout through createPopupPanel, so both DataTable fields and
     * the mediator's references are replaced; references to the old tables held elsewhere go
     * stale.
     */
    public void buildData(List<UIFilterEntity> originalFullDataList, List<UIFilterEntity> selectedDataList) {
        createPopupPanel();

        // Removes the already-selected entries by id before the list is copied, so an entry never
        // appears on both sides.
        removeTheSelectedListFromOrigFullList(originalFullDataList, selectedDataList);
        // sort as the filterId ASC
        new UIEntitySorter().sortById(originalFullDataList);
        // When the caller passes availableData itself, clearing first would empty the source
        // before addAll, so the copy is skipped.
        if (originalFullDataList != availableData) {
            availableData.clear();
            availableData.addAll(originalFullDataList);
        }

        filterCellTable.updateData(availableData);
        filterCellTable.moveToFirstPage();

        selectedCellTable.updateData(selectedDataList);
        selectedCellTable.moveToFirstPage();
        // An empty snapshot marks a first load; later loads keep the committed selection so Cancel
        // can return to it.
        if (lastSelectedData.isEmpty()) {
            // the data request for the first time
            lastSelectedData.addAll(selectedCellTable.getAllData());
        }
    }

    /**
     * Returns every selected entry to the available list, overwriting entries with the same id,
     * and empties the right table. The change event fires before the snapshot is cleared so
     * listeners see the empty selection whenever the old one was non-empty.
     */
    public void resetSelected() {
        UIFilterEntity.appendWithOverwrite(availableData, selectedCellTable.getAllData());
        selectedCellTable.clearData();
        // send reset selection data event
        triggerSelectionChangeEvent();
        // reset the selection to empty.
        lastSelectedData.clear();
        buildData(availableData, null);
    }

    public void selectAll() {
        // Clearing the searches first makes the left table hold all of availableData, so "all" is
        // not limited to the current search hits.
        resetAllSearch();
        cleanErrorInfo();

        List<UIFilterEntity> fes = filterCellTable.getAllData();
        // maximumSelectionSize is checked here as in removeDataToRightPanel.
        if (getSelectedItemSize() + fes.size() > maximumSelectionSize) {
            setErrorState(maxSelectedSizeInfo + " " + maximumSelectionSize);
            return;
        }
        selectedCellTable.addData(fes);
        selectedCellTable.moveToFirstPage();

        filterCellTable.removeData(fes, true);
        removeTheSelectedListFromOrigFullList(availableData, fes);

        triggerSelectionChangeEvent();
        // Runs after the trigger so the event compares against the old snapshot; this path commits
        // the selection at once without waiting for OK.
        seCurrentLastSelectedData();
    }

    /**
     * The null check covers calls such as onShow made before buildData has created the tables.
     */
    private void seCurrentLastSelectedData() {
        lastSelectedData.clear();
        if (selectedCellTable != null) {
            lastSelectedData.addAll(selectedCellTable.getAllData());
        }
    }

    public void addSelectionChangedNotification(SelectionChangedListener callback) {
        listeners.add(callback);
    }

    public List<UIFilterEntity> getSelectedValue() {
        return selectedCellTable.getAllData();
    }

    public List<String> getSelectedItemsId() {
        List<UIFilterEntity> selectedItems = getSelectedValue();
        List<String> ids = UIFilterEntity.getFilterIdList(selectedItems);
        return ids;
    }

    public List<String> getColumnName() {
        return columnName;
    }

    public void setMaximumSelectionSize(int maximumSelectionSize) {
        this.maximumSelectionSize = maximumSelectionSize;
    }

    /**
     * Rebuilds the available list from both tables, drops the entries of the committed snapshot by
     * id, and then puts that snapshot back into the right table, undoing every move since the last
     * commit.
     */
    public void cancelSelection() {
        resetAllSearch();
        cleanErrorInfo();
        availableData.clear();
        availableData.addAll(filterCellTable.getAllData());
        availableData.addAll(selectedCellTable.getAllData());
        UIFilterEntity.cleanByIDFilter(availableData, lastSelectedData);
        filterCellTable.clearData();
        filterCellTable.addData(availableData);
        filterCellTable.moveToFirstPage();

        selectedCellTable.clearData();
        selectedCellTable.addData(lastSelectedData);
        selectedCellTable.moveToFirstPage();
    }

    /**
     * Returns the number of entries found from the CSV ids, already capped by maximumSelectionSize
     * inside findEntitiesById. The current selection goes back into availableData first so any
     * entry can be matched. No change event is fired, and the snapshot is restored after buildData
     * so the import stays uncommitted until OK, while Cancel still returns to the earlier
     * selection.
     */
    public int importSelection(String dataInCSVFile) {
        String[] lines = FileUtils.converToLines(dataInCSVFile);
        availableData.addAll(selectedCellTable.getAllData());
        selectedCellTable.clearData();
        // cache the last selected data, trigger will never consider this data
        List<UIFilterEntity> cacheLastSelected = Lists.newArrayList(lastSelectedData);
        List<UIFilterEntity> selected = UIFilterEntity.findEntitiesById(availableData, lines, maximumSelectionSize);
        buildData(availableData, selected);
        lastSelectedData.clear();
        lastSelectedData.addAll(cacheLastSelected);

        return selected.size();
    }

    // --------------------------------------------panel builder methods ----
    private void createPopupPanel() {
        // The glass layer dims the page behind the popup.
        setGlassEnabled(true);
        addStyleName("epg-stationfilter-poppanel");

        VerticalPanel floorLayerVertPanel = new VerticalPanel();
        floorLayerVertPanel.setStyleName("epg_PopupContent");
        floorLayerVertPanel.addStyleName("epg-stationfilter-poppanel");
        floorLayerVertPanel.add(buildMainPanel());

        LabelWidget blankLabelWidget = new LabelWidget();
        blankLabelWidget.addStyleName("epg-stationfilter-poppanel-blank-bottom-label");
        floorLayerVertPanel.add(blankLabelWidget);

        floorLayerVertPanel.add(buildButtonPanel());

        setWidget(floorLayerVertPanel);
    }

    /**
     * Row 0 is left empty; row 1 carries the left header, a spacer over the move bar, and the
     * error slot at column 2; row 2 holds the two tables with the move bar between them.
     */
    private FlexTable buildMainPanel() {
        Label leftHeaderLabel = new Label(constantsMsg.stationFilterTypeSelectionLabel(filterName));
        leftHeaderLabel.addStyleName("epg-stationfilter-data-table");
        leftHeaderLabel.addStyleName("epg-15size-bold-text");
        floorLayerTable.setWidget(1, 0, leftHeaderLabel);
        floorLayerTable.setWidget(1, 1, createMoveButtonBarLabel());
        // Fills cell (1, 2) with a blank header so the error slot takes space before any message
        // appears.
        cleanErrorInfo();
        // build the 3th row: table
        floorLayerTable.setWidget(2, 0, buildLeftPanel());

        floorLayerTable.setWidget(2, 1, new DataMovingBar(mediator));

        floorLayerTable.setWidget(2, 2, buildRightPanel());

        floorLayerTable.addStyleName("epg_content_with_padding_border");

        return floorLayerTable;
    }

    private Label createMoveButtonBarLabel() {
        Label label = new Label();
        label.addStyleName("epg-stationfilter-move-button");
        return label;
    }

    /**
     * Replaces whatever label sits in cell (1, 2), so a later cleanErrorInfo wipes an earlier
     * message.
     */
    private void buildRightHeader(String info) {
        Label rightHeaderLabel = new Label(info);
        rightHeaderLabel.addStyleName("epg-stationfilter-width");
        rightHeaderLabel.getElement().getStyle().setProperty("color", "red");
        floorLayerTable.setWidget(1, 2, rightHeaderLabel);
    }

    protected FlexTable buildLeftPanel() {
        FlexTable leftDataArea = createDataTableContainer();
        leftDataArea.setWidget(0, 0, createSearchBoxPanel());

        // A new table each time; registering it with the mediator keeps the move buttons acting on
        // the table that is on screen.
        filterCellTable = new DataTable(constantsMsg.stationHeaderAvailableRecordInfo(filterName), getColumnName());
        mediator.setFilterCellTable(filterCellTable);

        leftDataArea.setWidget(1, 0, filterCellTable);

        return leftDataArea;
    }

    protected FlexTable buildRightPanel() {
        FlexTable rightDataArea = createDataTableContainer();

        // Same height as the search box row, so both tables begin at the same vertical offset.
        Label rightTipLabel1 = WidgetUtils.createLabel(constantsMsg.selectorTipInfo(filterName), "100%",
                WidgetUtils.parsePX(SEARCH_BOX_TIP_HEIGHT));

        rightDataArea.setWidget(0, 0, rightTipLabel1);

        selectedCellTable = new DataTable(constantsMsg.stationHeaderSelectedRecordInfo(filterName), getColumnName());
        mediator.setSelectedCellTable(selectedCellTable);

        // The toolbar gets the mediator for its actions on the selected rows.
        selectedCellTable.addToolBar(new DataSelectionToolBar(mediator));
        rightDataArea.setWidget(1, 0, selectedCellTable);
        return rightDataArea;
    }

    protected FlexTable createDataTableContainer() {
        FlexTable flexTable = new FlexTable();
        flexTable.addStyleName("epg-stationfilter-data-table-outbox");
        flexTable.addStyleName("epg-exportsetting-table-border");
        flexTable.addStyleName("epg-stationfilter-borderbox");
        return flexTable;
    }

    protected HorizontalPanel createSearchBoxPanel() {
        HorizontalPanel hp = new HorizontalPanel();
        hp.setHeight(WidgetUtils.parsePX(SEARCH_BOX_TIP_HEIGHT));

        // The tip strings passed here are also compared in searchHandle to tell placeholder text
        // from a real query.
        primarySearchBox = new SearchTextBox("190px", primarySearchInputTip);
        secondarySearchBox = new SearchTextBox("140px", secondarySearchInputTip);
        hp.add(primarySearchBox);
        hp.add(WidgetUtils.createLabel(" ", "10px", "1px"));
        hp.add(secondarySearchBox);
        primarySearchBox.addSearchHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                searchHandle(primarySearchBox.getValue(),
                        secondarySearchBox.getValue());
            }
        });

        primarySearchBox.addCleanHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // On clean, the primary query counts as empty, but the secondary box's current
                // value still filters.
                searchHandle("", secondarySearchBox.getValue());
            }
        });

        secondarySearchBox.addSearchHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                searchHandle(primarySearchBox.getValue(),
                        secondarySearchBox.getValue());
            }
        });

        secondarySearchBox.addCleanHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                searchHandle(primarySearchBox.getValue(), "");
            }
        });

        return hp;
    }

    /**
     * Resets only the boxes that exist, and reruns the search only when both are built, since
     * searchHandle needs both values.
     */
    public void resetAllSearch() {
        if (null != primarySearchBox) {
            primarySearchBox.resetSearchText();
        }

        if (null != secondarySearchBox) {
            secondarySearchBox.resetSearchText();
        }

        if (null != primarySearchBox && null != secondarySearchBox) {
            searchHandle(primarySearchBox.getValue(), secondarySearchBox.getValue());
        }
    }

    protected void searchHandle(String primarySearchFilter, String secondarySearchFilter) {

        // A box still showing its tip text counts as an empty query.
        if (primarySearchInputTip.equals(primarySearchFilter)) {
            primarySearchFilter = "";
        }

        if (secondarySearchInputTip.equals(secondarySearchFilter)) {
            secondarySearchFilter = "";
        }

        // Whitespace-only input counts as no query here, so the full available list is shown.
        boolean noSearchFilter = (StringUtils.isBlank(primarySearchFilter) && StringUtils
                .isBlank(secondarySearchFilter)) ? true : false;
        if (noSearchFilter) {
            refrenderFilterTable();
        } else {
            filterCellTable.clearData();
            List<UIFilterEntity> searhDatas = searchByIdOrName(primarySearchFilter, secondarySearchFilter);
            if (CollectionUtils.isNotEmpty(searhDatas)) {
                filterCellTable.addData(searhDatas);
                filterCellTable.moveToFirstPage();
            } else {
                addFilterPanelSearchNoResult();
            }
        }
        // Runs on every path, including the no-result one where the table was left empty.
        filterCellTable.refresh();
    }

    /**
     * Shows the full availableData again, with the no-result notice when nothing is available.
     */
    private void refrenderFilterTable() {
        filterCellTable.clearData();
        filterCellTable.addData(availableData);

        if (CollectionUtils.isEmpty(availableData)) {
            addFilterPanelSearchNoResult();
        }

    }

    /**
     * 
     * Search rules:<br>
     * 1 search on id<br>
     * 2 search on name
     * 
     * @param primarySearchFilter
     *            matched against the id or the name
     * @param secondarySearchFilter
     *            matched against the secondary filter value
     * @return the matching available entities
     */
    public List<UIFilterEntity> searchByIdOrName(String primarySearchFilter, String secondarySearchFilter) {
        // Reads availableData, not the left table's current rows, so each search starts from the
        // full unselected set.
        List<UIFilterEntity> cacheData = availableData;
        List<UIFilterEntity> searchData = new ArrayList<UIFilterEntity>();
        // isEmpty, not isBlank: a whitespace-only primary query reaching this method with a real
        // secondary query is used as a literal substring.
        boolean isPrimaryFilterEmpty = StringUtils.isEmpty(primarySearchFilter);
        boolean isSecondaryFilterEmpty = StringUtils.isEmpty(secondarySearchFilter);
        for (UIFilterEntity fe : cacheData) {
            boolean isPrimaryFilterMatch = true;
            boolean isSecondaryFilterMatch = true;

            if (!isPrimaryFilterEmpty) {
                // Id must match exactly, while name is a case-insensitive substring test: "news"
                // matches the name "CNN News" but not the id "news1".
                isPrimaryFilterMatch = fe.getFilterId().equals(primarySearchFilter)
                        || (null != fe.getFilterName() && fe.getFilterName().toUpperCase()
                                .contains(primarySearchFilter.toUpperCase()));
            }

            if (!isSecondaryFilterEmpty) {
                // Entries with a null secondary value never match a non-empty secondary query.
                isSecondaryFilterMatch = (null != fe.getTheSecondaryFilter() && fe.getTheSecondaryFilter()
                        .toUpperCase().contains(secondarySearchFilter.toUpperCase()));
            }

            if (isPrimaryFilterMatch && isSecondaryFilterMatch) {
                searchData.add(fe);
            }
        }
        return searchData;
    }

    public void addFilterPanelSearchNoResult() {
        Label noMsg = new Label(searchNoResultInfo);
        VerticalPanel vp = new VerticalPanel();
        vp.setTitle(searchNoResultInfo);
        vp.setHeight("335px");
        vp.add(noMsg);
        vp.add(WidgetUtils.createLabel(" ", "310px", "1px"));
        vp.setCellHorizontalAlignment(noMsg,
                HasHorizontalAlignment.HorizontalAlignmentConstant.startOf(HasDirection.Direction.DEFAULT));
        vp.setCellVerticalAlignment(noMsg, HasVerticalAlignment.ALIGN_TOP);
        leftPaginationFilterPanel = new VerticalPanel();
        leftPaginationFilterPanel.add(vp);
    }

    /**
     * No cap applies on this side; the entries rejoin availableData (replacing any with the same
     * id) and are re-sorted so later searches list them in id order.
     */
    void removeDataToLeftPanel(List<UIFilterEntity> fes, boolean onePage) {
        cleanErrorInfo();
        selectedCellTable.removeData(fes, onePage);
        filterCellTable.addData(fes);
        // append the selected data into the available data list
        UIFilterEntity.appendWithOverwrite(availableData, fes);
        new UIEntitySorter().sortById(availableData);
    }

    void removeDataToRightPanel(List<UIFilterEntity> fes, boolean removeOnePage) {
        cleanErrorInfo();

        // Row count of the right table, 0 before it exists.
        int selectedSize = getSelectedItemSize();
        if (selectedSize + fes.size() > maximumSelectionSize) {
            // this action will lead to over size the maximum selection
            setErrorState(maxSelectedSizeInfo + " " + maximumSelectionSize);
            // auto not trigger, user can see the state change to select the
            // right panel.
            return;
        }
        // The right table gets the entries before they leave the left table and availableData, so
        // they always sit in exactly one list.
        selectedCellTable.addData(fes);
        filterCellTable.removeData(fes, removeOnePage);

        // remove the selected data from all available data list
        UIFilterEntity.cleanByIDFilter(availableData, fes);
        new UIEntitySorter().sortById(availableData);
    }

    private int getSelectedItemSize() {
        return selectedCellTable != null ? selectedCellTable.getRowCount() : 0;
    }

    private void setErrorState(String msg) {
        buildRightHeader(msg);
    }

    private void cleanErrorInfo() {
        buildRightHeader(" ");
    }

    /**
     * The total counts both sides: 5 selected with 95 available gives (5, 100); with nothing
     * selected the "all items" message shows the total alone.
     */
    public String buildSelectedInfoStr() {
        int selectedSize = getSelectedItemSize();
        int totalSize = selectedSize + availableData.size();
        return selectedSize == 0 ? constantsMsg.stationFilterSelectedAllItemsInfo(totalSize) : constantsMsg
                .stationFilterSelectedItemsInfo(selectedSize, totalSize);
    }

    private Widget buildButtonPanel() {
        ClickHandler okClickHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Saves or cancels before hiding, so listeners and tables are settled by the time
                // the popup disappears.
                saveSelection();
                hide();
            }
        };

        ClickHandler cancelClickHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                cancelSelection();
                hide();
            }
        };

        return new OkCancelButtonPanel(okClickHandler, cancelClickHandler);
    }

    public void triggerSelectionChangeEvent() {
        // List.equals compares in order, so the same entries in another order still count as a
        // change.
        boolean selectionNotChanged = lastSelectedData.equals(selectedCellTable.getAllData());
        if (selectionNotChanged) {
            return;
        }

        List<String> selectedIdList = UIFilterEntity.getFilterIdList(selectedCellTable.getAllData());
        for (SelectionChangedListener event : listeners) {
            event.onChanged(selectedIdList);
        }
    }

    private void removeTheSelectedListFromOrigFullList(List<UIFilterEntity> originList,
            List<UIFilterEntity> removeList) {
        // Identity check: cleaning a list against itself would remove every entry.
        if (originList == removeList) {
            return;
        }
        UIFilterEntity.cleanByIDFilter(originList, removeList);
    }

    private void saveSelection() {
        // The event must fire before the snapshot is refreshed; in the other order it would always
        // compare equal and never fire.
        triggerSelectionChangeEvent();
        cleanErrorInfo();
        seCurrentLastSelectedData();
        filterCellTable.clearSelection(availableData);
    }

    /**
     * Same total as buildSelectedInfoStr: selected rows plus unselected entries.
     */
    public int getAllItemCount() {
        return getSelectedItemSize() + availableData.size();
    }

    public void pop() {
        // center both positions and shows the popup.
        super.center();
    }

    /**
     * Takes a fresh snapshot so a Cancel during this showing returns to the state at opening.
     */
    public void onShow() {
        seCurrentLastSelectedData();
    }
}
