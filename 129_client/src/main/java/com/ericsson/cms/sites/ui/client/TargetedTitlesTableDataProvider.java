/*
 * Supplies the column layout and the rows for a table of titles targeted to one site. Loading
 * starts by fetching a table specification by a fixed name, then picks the columns to draw from a
 * cached site preference, a preference fetched from the server, or every specification column,
 * building one table column per entry whose cell view is chosen from the column name for each
 * record. getRecords turns the view's filters and the page and sort features into a
 * UiTargetedTitlesRequest, sends it to the site service and converts the returned status records
 * into TitleRecord objects. The page and sort features must be set and the specification loaded
 * before getRecords runs, since it reads both features and the specification columns. The built
 * columns, the sortable list and the special column references are shared state that
 * refreshColumns clears and rebuilds.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusData;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusRecord;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ExtendableTextView;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.content.client.rpc.title.SearchColumnPreference;
import com.sysavio.cms.portal.content.client.rpc.title.SearchPreferenceDisplayColumn;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.content.client.title.view.TitlePageHelper;
import com.sysavio.cms.portal.content.client.title.view.thumbnail.ThumbnailView;
import com.sysavio.cms.portal.content.client.util.SearchColumnPreferencesKeeper;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.cms.portal.ui.title.client.widget.TitleHyperLinkView;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides data to {@link TargetedTitlesListPanel} widget.
 */
public class TargetedTitlesTableDataProvider implements DataProvider<Long, TitleRecord> {

    /**
     * Name of the table specification requested from the specification service; it supplies the
     * columns, default sort column and default sort order.
     */
    private static final String TABLE_NAME = "targetedTitlesColumns";

    /**
     * These column names are compared with built column names and with the sort column name to
     * pick special cell views, cell styles, sort types and the column references kept below.
     */
    private static final String DIST_FAIL_REASON = "distributionFailureReason";

    private static final String SITE_STATUS = "status";

    private static final String SITE_STATUS_UPDATE_TIME = "statusUpdateTime";

    private static final String ORIGINAL_ID = "originalId";

    private static final String TITLE_ID = "id";

    private static final String THUMBNAIL = "thumbnail";

    /**
     * Failure reasons longer than this many characters get an extendable view instead of a plain
     * label: 300 characters are shown extendable, 250 stay a label.
     */
    private static final int INIT_MAX_CHAR_LENGTH = 250;

    private static final String RESULT_TABLE_CELL_THUMBNAIL = "site-targetedTitle-result-table-cell-itemThumbnail";

    /**
     * Panel that supplies the site and the filters and is told about the start, success and
     * failure of each record load.
     */
    private TargetedTitlesListPanel view;

    /**
     * Every column from the table specification, in specification order; null until the
     * specification has loaded.
     */
    private List<UiColumn> uiColumns;

    /**
     * Built lazily by getQueryColumns and then reused for every later request, even after
     * refreshColumns.
     */
    private List<UiColumn> queryColumns;

    /**
     * Columns drawn in the last pass minus the thumbnail; cleared at the start of each draw.
     */
    private List<UiColumn> visibleColumns = new ArrayList<UiColumn>();

    private List<Column<?, TitleRecord>> columns = new ArrayList<Column<?, TitleRecord>>();

    /**
     * Starts as the specification default and may be replaced by a preference's sort column;
     * refreshColumns does not reset it.
     */
    private String defaultSortColumnName;

    /**
     * Set only when a drawn column's name equals defaultSortColumnName, so it stays null if that
     * column is not drawn.
     */
    private Column<String, TitleRecord> defaultSortColumn;

    private Column<String, TitleRecord> titleIdColumn;

    private Column<String, TitleRecord> masterTitleIdColumn;
    
    private Column<String, TitleRecord> distFailureReasonColumn;

    private List<Column<?, TitleRecord>> sortableColumns = new ArrayList<Column<?, TitleRecord>>();

    /**
     * Shared singleton that caches the site column preference, so later loads can skip the
     * criteria service call.
     */
    private SearchColumnPreferencesKeeper keeper = SearchColumnPreferencesKeeper.getInstance();

    private SortOrder defaultSortOrder;

    private NeptuneSecurity security;

    /**
     * Set by the caller before records are loaded; getRecords, checkPageInfo and the result
     * callback all read it.
     */
    private PageFeatureImpl pageFeature;

    private SortFeatureImpl<Long, TitleRecord> sortFeature;

    private I18nContentMessages contentMessage = new I18nContentMessages();
    
    /**
     * Chooses the status icon shown in the status column.
     */
    private TitleClientBundle titleBundle = new TitleClientBundle();

    private IUISiteServiceAsync siteService = GWT.create(IUISiteService.class);

    private UiTitleCriteriaServiceAsync criteriaService = GWT.create(UiTitleCriteriaService.class);

    public TargetedTitlesTableDataProvider(TargetedTitlesListPanel view) {
        this.view = view;
        security = NeptuneApplication.getApplication().getSecurity();
    }

    /**
     * The callback is answered only after the columns are drawn, either at once from the cached
     * preference or after one or two server replies.
     */
    public void init(final AsyncCallback<Void> callback) {
        getTable(callback);
    }

    public PageFeatureImpl getPageFeature() {
        return pageFeature;
    }

    private void getTable(final AsyncCallback<Void> callback) {
        SpecificationServiceAsync specService = GWT.create(SpecificationService.class);
        // The columns arrive asynchronously; failures are passed straight to the caller's
        // callback.
        specService.getTable(TABLE_NAME, new NeptuneAsyncCallback<UiTable>() {

            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiTable table) {
                // SortOrder.valueOf needs the specification's order string to match a SortOrder
                // constant name exactly, or it throws.
                defaultSortOrder = SortOrder.valueOf(table.getDefaultSortingOrder());
                defaultSortColumnName = table.getDefaultSortColumnName();
                uiColumns = table.getColumns();
                if (uiColumns != null) {
                    drawUiColumns(callback);
                }
            }
        });
    }

    /**
     * With a non-empty cached preference the columns are drawn synchronously; otherwise the
     * preference is fetched for SITE mode and drawn when it arrives.
     */
    private void drawUiColumns(final AsyncCallback<Void> callback) {
        if (keeper.getSitePreference() != null
                && keeper.getSitePreference().getSelectedColumns() != null
                && !keeper.getSitePreference().getSelectedColumns().isEmpty()) {
            // The default sort name must be replaced before drawing, because drawUiColumn compares
            // each new column with it; the other order would leave defaultSortColumn on the
            // specification default.
            resetDefaultSortColumnName(keeper.getSitePreference());
            drawUiColumnsWithUserPrefs(keeper.getSitePreference().getSelectedColumns());
            callback.onSuccess(null);
        } else {
            criteriaService.getSearchColumnPreferences(UiCriteriaMode.SITE,
                    new NeptuneAsyncCallback<SearchColumnPreference>() {

                        public void onNeptuneFailure(Throwable caught) {
                            callback.onFailure(caught);
                        }

                        @Override
                        public void onNeptuneSuccess(SearchColumnPreference pref) {
                            drawUiColumns(pref);
                            callback.onSuccess(null);
                        }
                    });
        }
    }

    /**
     * A preference that selects no columns draws every column and is not cached, so the next draw
     * asks the server again; a non-empty one is drawn and then cached in the keeper.
     */
    private void drawUiColumns(SearchColumnPreference pref) {
        List<SearchPreferenceDisplayColumn> prefCols = pref.getSelectedColumns();
        if (prefCols == null || prefCols.isEmpty()) {
            drawUiColumnsWithoutUserPrefs();
        } else {
            resetDefaultSortColumnName(pref);
            drawUiColumnsWithUserPrefs(prefCols);
            keeper.setSitePreference(pref);
        }
    }

    /**
     * The preference's sort column replaces the default only when it has an internal name other
     * than "distributionSiteId"; in every other case the current default is kept.
     */
    private void resetDefaultSortColumnName(SearchColumnPreference pref) {
        if (pref.getSortColumn() != null && pref.getSortColumn().getInternalName() != null
                && !"distributionSiteId".equals(pref.getSortColumn().getInternalName())) {
            defaultSortColumnName = pref.getSortColumn().getInternalName();
        }
    }

    /**
     * Columns come out in the preference's order, not the specification's; a preferred name with
     * no matching specification column is skipped, and each matching specification column is
     * drawn.
     */
    private void drawUiColumnsWithUserPrefs(List<SearchPreferenceDisplayColumn> prefs) {
        visibleColumns.clear();
        for (SearchPreferenceDisplayColumn prefCol : prefs) {
            for (UiColumn uiColumn : uiColumns) {
                if (uiColumn.getInternalName().equals(prefCol.getInternalName())) {
                    drawUiColumn(uiColumn);
                    addVisibleColumn(uiColumn);
                }
            }
        }
    }

    private void drawUiColumnsWithoutUserPrefs() {
        visibleColumns.clear();
        for (UiColumn uiColumn : uiColumns) {
            drawUiColumn(uiColumn);
            addVisibleColumn(uiColumn);
        }
    }

    /**
     * The thumbnail column is still built as a table column but never listed as visible.
     */
    private void addVisibleColumn(UiColumn uiColumn) {
        if (!THUMBNAIL.equals(uiColumn.getName())) {
            visibleColumns.add(uiColumn);
        }
    }

    /**
     * Return the columns should be shown in page.
     * 
     * @return - Visible columns.
     */
    List<UiColumn> getVisibleColumns() {
        return visibleColumns;
    }

    /**
     * The column name combines the column name and its section through the same helper used for
     * metadata lookups in getUiColumnView, so the two names can match.
     */
    private void drawUiColumn(UiColumn uiColumn) {
        String colName = TableColumnNameHelper.getColumnName(uiColumn.getName(), uiColumn.getSectionName());

        String colDisplayName = uiColumn.getDisplayName();
        ColumnBase<String, TitleRecord> column = new ColumnBase<String, TitleRecord>(colName, colDisplayName) {

            // The cell view is built for each record when asked, keyed by this column's name.
            @Override
            public View<String> getView(TitleRecord record) {
                String columnName = getName();
                return getUiColumnView(columnName, record);
            }
        };

        if (column.getName().equals(SITE_STATUS)) {
            column.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
        } else if (column.getName().equals(THUMBNAIL)) {
            column.setCellStyle(RESULT_TABLE_CELL_THUMBNAIL);
        } else {
            column.setCellStyle(getColumnCellStyle(uiColumn));
        }

        columns.add(column);

        // These checks are independent, so one column can fill several roles; a default sort name
        // of "id" makes the same column both defaultSortColumn and titleIdColumn.
        if (column.getName().equals(defaultSortColumnName)) {
            defaultSortColumn = column;
        }

        if (column.getName().equals(TITLE_ID)) {
            titleIdColumn = column;
        }

        if (column.getName().equals(ORIGINAL_ID)) {
            masterTitleIdColumn = column;
        }

        if (column.getName().equals(DIST_FAIL_REASON)) {
            distFailureReasonColumn = column;
        }

        if (uiColumn.isSortable()) {
            sortableColumns.add(column);
        }
    }

    /**
     * Names are compared ignoring case; users holding the AssetManagement_View role get links
     * (title id in SITE mode, master id in EPISODE mode), others get plain text labels.
     */
    private View<String> getUiColumnView(String columnName, TitleRecord record) {
        if (columnName.equalsIgnoreCase(TITLE_ID)) {
            if (security.isUserInRole("AssetManagement_View")) {
                return (View) new TitleHyperLinkView(record.getTitleId(), UiCriteriaMode.SITE);
            }

            LabelStringView labelStringView = new LabelStringView(String.valueOf(record.getTitleId()));
            labelStringView.setStyleName("table-data-text");
            return (View) labelStringView;
        } else if (columnName.equalsIgnoreCase(ORIGINAL_ID)) {
            if (security.isUserInRole("AssetManagement_View")) {
                return (View) new TitleHyperLinkView(record.getMasterTitleId(), UiCriteriaMode.EPISODE);
            }

            LabelStringView labelStringView = new LabelStringView(String.valueOf(record.getMasterTitleId()));
            labelStringView.setStyleName("table-data-text");
            return (View) labelStringView;
        } else if (columnName.equalsIgnoreCase(SITE_STATUS)) {
            return getColumnView(getDistStatusImageWidget(record));
        } else if (DIST_FAIL_REASON.equalsIgnoreCase(columnName)) {
            return getDistFailureReasonColumnView(record);
        } else if (columnName.equalsIgnoreCase(THUMBNAIL)) {
            return (View) new ThumbnailView(record.getTitleId());
        } else {
            // Any other column is looked up in the record's metadata by its combined name and
            // asset type; the loop does not stop on a match, so the last matching entry wins, and
            // with no match the cell is an empty label.
            LabelStringView stringView = new LabelStringView("");
            List<TitleMetadata> titleMetadataList = record.getMetadata();
            for (TitleMetadata titleMetadata : titleMetadataList) {
                String metadatColName = TableColumnNameHelper.getColumnName(titleMetadata.getName(),
                        titleMetadata.getAssetType());
                if (columnName.equalsIgnoreCase(metadatColName)) {
                    stringView = new LabelStringView(titleMetadata.getValue());
                }
            }
            return (View) stringView;
        }
    }

    /**
     * Picks the cell style from the data type: numeric for INTEGER and FLOAT, date for DATE and
     * TIME, text for BOOLEAN and STRING, and the general style for a null or other type.
     */
    private String getColumnCellStyle(UiColumn column) {
        String style = "nwt-TableColumnPanel-dataCell-general";
        if (column.getDataType() != null) {
            switch (column.getDataType()) {
            case INTEGER: {
                style = "nwt-TableColumnPanel-dataCell-numeric";
                break;
            }
            case FLOAT: {
                style = "nwt-TableColumnPanel-dataCell-numeric";
                break;
            }
            case DATE: {
                style = "nwt-TableColumnPanel-dataCell-date";
                break;
            }
            case TIME: {
                style = "nwt-TableColumnPanel-dataCell-date";
                break;
            }
            case BOOLEAN: {
                style = "nwt-TableColumnPanel-dataCell-text";
                break;
            }
            case STRING: {
                style = "nwt-TableColumnPanel-dataCell-text";
                break;
            }
            default:
                break;
            }
        }
        return style;
    }

    public Column<String, TitleRecord> getDefaultSortColumn() {
        return defaultSortColumn;
    }

    /**
     * Return the Title ID column of the table should be shown.
     * 
     * @return - Title ID column of the table should be shows.
     */
    public Column<String, TitleRecord> getTitleIdColumn() {
        return titleIdColumn;
    }

    /**
     * Return the Master Title ID column of the table should be shown.
     * 
     * @return - Master Title ID column in the table should be shown.
     */
    public Column<String, TitleRecord> getMasterTitleIdColumn() {
        return masterTitleIdColumn;
    }
    
    /**
     * Return the column of the Failure Reason of the table should be shown.
     * 
     * @return - the column of the Failure Reason in the table should be shown
     */
    public Column<String, TitleRecord> getDistFailureReasonColumn() {
        return distFailureReasonColumn;
    }

    public SortOrder getDefaultSortOrder() {
        return defaultSortOrder;
    }

    public List<Column<?, TitleRecord>> getSortableColumns() {
        return sortableColumns;
    }

    public void setPageFeature(PageFeatureImpl pageFeature) {
        this.pageFeature = pageFeature;
    }

    public void setSortFeature(SortFeatureImpl<Long, TitleRecord> sortFeature) {
        this.sortFeature = sortFeature;
    }

    public SortFeatureImpl<Long, TitleRecord> getSortFeature() {
        return sortFeature;
    }

    /**
     * Answers success at once; the real loading is done by init.
     */
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public List<Column<?, TitleRecord>> getColumns() {
        return columns;
    }

    @Override
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * Without a site on the view no request is sent; otherwise the view is notified and cleaned up
     * before the request is built.
     */
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
        UISite uiSite = view.getUiSite();
        if (uiSite == null) {
            return;
        }
        view.handleGetRecordsRequest();
        view.cleanup();
        Integer siteId = uiSite.getId();
        UISiteType siteType = uiSite.getType();

        UiTargetedTitlesRequest uiTargetedTitlesRequest = new UiTargetedTitlesRequest();
        uiTargetedTitlesRequest.setSrchTxt(view.getTextFilter());
        uiTargetedTitlesRequest.setSiteTitleStatus(view.getStatusFilter());
        uiTargetedTitlesRequest.setColumns(getQueryColumns());
        uiTargetedTitlesRequest.setSiteId(siteId);
        uiTargetedTitlesRequest.setSiteType(siteType);
        // Fills start index and page size into the request; the returned flag is held until the
        // reply and then shown as a warning.
        boolean exceedMaxRecord = checkPageInfo(uiTargetedTitlesRequest);

        // A metadata sort name is split into the column name and its upper-cased section, sent as
        // name and asset type; any other name is sent as is with an empty asset type.
        String sortColumnName = sortFeature.getSortColumnName();
        String sortColumnAssetType = "";
        if (TableColumnNameHelper.isMetdataField(sortColumnName)) {
            String columnName = TableColumnNameHelper.getColumnName(sortFeature.getSortColumnName());
            String colSection = TableColumnNameHelper.getSectionName(sortFeature.getSortColumnName()).toUpperCase();
            sortColumnName = columnName;
            sortColumnAssetType = colSection;
        }
        uiTargetedTitlesRequest.setSortColumnName(sortColumnName);
        uiTargetedTitlesRequest.setSortColumnAssetType(sortColumnAssetType);

        // The sort type is chosen from the name after that split: "id" gives TITLE, "status" or
        // "statusUpdateTime" give SITE, and anything else stays METADATA.
        UiSortColumnType uiSortColumnType = UiSortColumnType.METADATA;
        if (TITLE_ID.equalsIgnoreCase(sortColumnName)) {
            uiSortColumnType = UiSortColumnType.TITLE;
        }
        if (SITE_STATUS.equalsIgnoreCase(sortColumnName) || SITE_STATUS_UPDATE_TIME.equalsIgnoreCase(sortColumnName)) {
            uiSortColumnType = UiSortColumnType.SITE;
        }
        uiTargetedTitlesRequest.setSortColumnType(uiSortColumnType);
        // The order is sent as the enum constant's name string, not as the enum itself.
        uiTargetedTitlesRequest
                .setSortOrder(sortFeature.isAscending() ? SortOrder.ASCENDING.name() : SortOrder.DESCENDING.name());
        siteService.getSiteTitleStatusData(uiTargetedTitlesRequest,
                getSiteTitleStatusDataCallback(callback, exceedMaxRecord));
    }

    /**
     * Builds the reply handler; exceedMaxRecord is captured from checkPageInfo when the request is
     * made.
     */
    private NeptuneAsyncCallback<UISiteTitleStatusData> getSiteTitleStatusDataCallback(
            final AsyncCallback<List<TitleRecord>> callback, final boolean exceedMaxRecord) {
        return new NeptuneAsyncCallback<UISiteTitleStatusData>() {
            public void onNeptuneFailure(Throwable caught) {
                // A quick search failure is only reported in the view, leaving the caller's
                // callback unanswered and the record count unchanged; any other failure goes to
                // the callback and sets the record count to -1. The view's failure handler runs in
                // both cases.
                if (caught instanceof TargetedTitleQuickSearchException) {
                    view.reportFailure(caught.getMessage());
                } else {
                    callback.onFailure(caught);
                    pageFeature.setRecordCount(-1);
                }
                view.handleGetRecordsFailureResponse(caught);
            }

            @Override
            public void onNeptuneSuccess(UISiteTitleStatusData data) {
                // Each status record's fields are copied one by one into a new TitleRecord,
                // keeping the server's order.
                List<TitleRecord> records = new ArrayList<TitleRecord>();
                List<UISiteTitleStatusRecord> ustsRecords = data.getUiSiteTitleStatusRecords();
                for (UISiteTitleStatusRecord ustsRecord : ustsRecords) {
                    TitleRecord titleRecord = new TitleRecord();
                    titleRecord.setTitleId(ustsRecord.getTitleId());
                    titleRecord.setMasterTitleId(ustsRecord.getMasterTitleId());
                    titleRecord.setStatus(ustsRecord.getStatus());
                    titleRecord.setStatusDetail(ustsRecord.getStatusDetail());
                    titleRecord.setFailureReason(ustsRecord.getFailureReason());
                    titleRecord.setMetadata(ustsRecord.getMetadata());
                    titleRecord.setDistributionTitle(ustsRecord.isDistributionTitle());
                    records.add(titleRecord);
                }

                // The record count is the server's total across all pages, while records holds
                // only this page, and it is set before the table callback runs.
                pageFeature.setRecordCount(data.getTotalCount());
                callback.onSuccess(records);
                view.handleGetRecordsSuccessResponse(records);
                // The page-limit warning is shown after the rows are delivered, so the table still
                // shows the data.
                if (exceedMaxRecord) {
                    view.reportFailure(contentMessage.exceedMaxTitlesError());
                }
            }
        };
    }

    /**
     * The start index is zero-based: page 1 with size 50 starts at 0, page 3 with size 50 starts
     * at 100; enhancePageFeature runs first, so any change it makes to the feature is used here.
     */
    private boolean checkPageInfo(UiTargetedTitlesRequest uiTargetedTitlesRequest) {
        boolean exceedMaxPage = TitlePageHelper.enhancePageFeature(pageFeature);
        uiTargetedTitlesRequest.setStartIndex((pageFeature.getPageNumber() - 1) * pageFeature.getPageSize());
        uiTargetedTitlesRequest.setMaxRecordCount(pageFeature.getPageSize());

        return exceedMaxPage;
    }

    /**
     * Needs uiColumns to be loaded. The list holds the same UiColumn objects as uiColumns, so
     * setting the field and data types here also changes them for later redraws; for example
     * statusUpdateTime then gets the date cell style.
     */
    List<UiColumn> getQueryColumns() {
        if (queryColumns != null) {
            return queryColumns;
        }
        queryColumns = new ArrayList<UiColumn>();
        // remove the thumbnail field
        for (UiColumn uiColumn : uiColumns) {
            if (!THUMBNAIL.equals(uiColumn.getName())) {
                queryColumns.add(uiColumn);

                if (SITE_STATUS.equals(uiColumn.getName())) {
                    uiColumn.setFieldType(UIFieldType.SITE);
                } else if (SITE_STATUS_UPDATE_TIME.equals(uiColumn.getName())) {
                    uiColumn.setFieldType(UIFieldType.SITE);
                    uiColumn.setDataType(UiColumn.DataType.DATE);
                }
            }
        }
        return queryColumns;
    }

    public boolean isCheckboxEnabled() {
        return true;
    }

    public boolean isRecordCountEnabled() {
        return true;
    }

    public NeptuneSecurity getSecurity() {
        return security;
    }

    /**
     * Only the drawn columns are rebuilt; the specification columns, query columns and default
     * sort name from earlier loads are kept, and no new specification is fetched.
     */
    public void refreshColumns(AsyncCallback<Void> callback) {
        resetColumns();
        drawUiColumns(callback);
    }

    /**
     * Clears every list and reference that drawUiColumn fills, so a redraw does not append
     * duplicate columns.
     */
    private void resetColumns() {
        columns.clear();
        defaultSortColumn = null;
        titleIdColumn = null;
        masterTitleIdColumn = null;
        distFailureReasonColumn = null;
        sortableColumns.clear();
    }

    /**
     * Wraps a ready widget as a cell view with no style name and nothing to release.
     */
    private View<String> getColumnView(final Widget widget) {
        return new View<String>() {

            public Widget getWidget() {

                return widget;
            }

            public String getStyleName() {
                return null;
            }

            public void release() {

            }
        };
    }

    /**
     * Get distribution failure reason column widget to display, if field length is over 250,
     * then show it in an extendable view.
     * 
     * @param record - record of Title w/ status info
     * @return - View of Column
     */
    private View<String> getDistFailureReasonColumnView(TitleRecord record) {
        // A 300-character reason is shown in an extendable view that starts at 250 characters; one
        // of 250 or fewer is a plain label.
        String failureReason = record.getFailureReason();
        if (failureReason.length() > INIT_MAX_CHAR_LENGTH) {
            return (View) new ExtendableTextView(failureReason, INIT_MAX_CHAR_LENGTH, null);
        } else {
            return getColumnView(new LabelWidget(failureReason));
        }
    }
    
    /**
     * Distribution titles use the distribution icon set and other titles the tracking set; any
     * exception from the bundle is logged and the image is still returned, so one bad status does
     * not fail the row.
     */
    private ImageWidget getDistStatusImageWidget(TitleRecord record) {
        ImageWidget image = new ImageWidget();
        try {
            if (record.isDistributionTitle()) {
                String status = record.getStatus();
                titleBundle.updateDistributionStatusIcon(image, status);
            } else {
                titleBundle.updateTrackingStatusIcon(image, record.getStatus());
            }
        } catch (Exception ex) {
            GWT.log("Exception: ", ex);
        }
        return image;
    }
}
