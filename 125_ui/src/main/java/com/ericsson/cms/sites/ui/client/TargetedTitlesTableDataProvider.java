/*
 * Supplies a GWT table with the titles targeted at one site: `init` fetches the column definitions
 * from the specification service, and `getRecords` fetches one page of site title status rows from
 * the site service. `drawUiColumns` turns each definition into a column whose `getView` hands the
 * record to `getUiColumnView`, which picks a link, status icon, failure text, thumbnail or
 * metadata label by column name. `getRecords` reads the site and filters from the owning panel,
 * reads paging and sorting from the injected page and sort features, and converts the reply into
 * `TitleRecord` rows. `init` must have succeeded, and both features must be set, before
 * `getRecords` runs, because it uses the loaded columns and calls both features without null
 * checks.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusData;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusRecord;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ExtendableTextView;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.rpc.SpecificationServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.content.client.title.view.TitlePageHelper;
import com.sysavio.cms.portal.content.client.title.view.thumbnail.TitleThumbnailWidget;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records are keyed by `Long` but are only ever delivered in bulk through `getRecords`;
 * single-record lookup is not supported.
 */
public class TargetedTitlesTableDataProvider implements DataProvider<Long, TitleRecord> {

    /**
     * `TitleHyperLinkView` uses these two keys for its anchor token map and prepends
     * `ANCHOR_PREFIX` to the tokenized map to form the link's history token.
     */
    private static final String KEY_TITLE_ID = "Id";
    private static final String KEY_RETURN_ANCHOR = "returnAnchor";
    private static final String ANCHOR_PREFIX = "Content.Search.";
    /**
     * The table name sent to the specification service to fetch the column definitions, sort
     * column and sort order.
     */
    private static final String TABLE_NAME = "targetedTitlesColumns";
    
    /**
     * Taken from the running application in the constructor; it decides whether the title id cell
     * is a link or an empty label.
     */
    private NeptuneSecurity security;
   
    /**
     * Column names with special handling: the style choice and the field flags use exact `equals`,
     * while view dispatch and sort typing compare ignoring case.
     */
    private static final String DIST_FAIL_REASON = "distributionFailureReason";
    private static final String SITE_STATUS = "status";
    private static final String SITE_STATUS_UPDATE_TIME = "statusUpdateTime";
  
    private static final String TITLE_ID = "id";
    private static final String THUMBNAIL = "thumbnail";
    /**
     * Failure reasons longer than this many characters are shown truncated to it, with an option
     * to expand.
     */
    private static final int INIT_MAX_CHAR_LENGTH  = 250;
    
    private static final String RESULT_TABLE_THUMBNAIL = "result-Table-itemThumbnail";
    private static final String STYLE_THUMBNAIL_IMAGE = "content-TitleListPanel-thumbnailImage";
    private static final String RESULT_TABLE_CELL_THUMBNAIL = "site-targetedTitle-result-table-cell-itemThumbnail";

    private TargetedTitlesListPanel view;
    private List<UiColumn> uiColumns;
    /**
     * Built and cached by the first `getQueryColumns` call and reused for every later request; it
     * is null until then.
     */
    List<UiColumn> queryColumns;

    /**
     * Columns in specification order, appended by `drawUiColumns`; the list is never cleared, so
     * each call appends a further set.
     */
    private List<Column<?, TitleRecord>> columns = new ArrayList<>();
    private SortOrder defaultSortOrder;
    /**
     * These three are set only when a built column's name matches; otherwise they stay null, and
     * when several columns match, the last one wins.
     */
    private Column<String, TitleRecord> defaultSortColumn;
    private Column<String, TitleRecord> titleIdColumn;
    private Column<String, TitleRecord> distFailureReasonColumn;
    private List<Column<?, TitleRecord>> sortableColumns = new ArrayList<>();

    /**
     * Both features are injected by the table through the setters and are used directly by
     * `getRecords` and `checkPageInfo`.
     */
    private PageFeatureImpl pageFeature;
    private SortFeatureImpl<Long, TitleRecord> sortFeature;

    private I18nContentMessages contentMessage = new I18nContentMessages();
    private IUISiteServiceAsync siteService;
    private TitleClientBundle titleBundle;

    public TargetedTitlesTableDataProvider(TargetedTitlesListPanel view) {
        this.siteService = GWT.create(IUISiteService.class);
        this.titleBundle = new TitleClientBundle();
        this.view = view;
        security = NeptuneApplication.getApplication().getSecurity();
    }
    
    /**
     * Loads the column layout before any data is requested. A service failure is passed straight
     * to the caller's callback; on success the default order is stored, columns are built if any
     * are defined, and the caller is then told of success.
     */
    public void init(final AsyncCallback<Void> callback) {
        SpecificationServiceAsync specService = GWT.create(SpecificationService.class);
        specService.getTable(TABLE_NAME, new NeptuneAsyncCallback<UiTable>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiTable table) {
                // `Enum.valueOf` throws `IllegalArgumentException` if the stored order name
                // matches no `SortOrder` constant, in which case the caller's callback is never
                // reached.
                defaultSortOrder = SortOrder.valueOf(table.getDefaultSortingOrder());
                uiColumns = table.getColumns();
                // With no column definitions, no columns are built, yet `init` still reports
                // success.
                if (uiColumns != null) {
                    drawUiColumns(table);
                }
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Builds the table columns from the column definitions of the given table.
     * 
     * @param table table
     */
    private void drawUiColumns(UiTable table) {
        // Each column's name combines the field name with its section, so metadata fields from
        // different sections stay distinct; views are made per record, on demand, from that name.
        for (final UiColumn uiColumn : uiColumns) {
            String colName = TableColumnNameHelper.getColumnName(uiColumn.getName(), uiColumn.getSectionName());
            String colDisplayName = uiColumn.getDisplayName();
            ColumnBase<String, TitleRecord> column = new ColumnBase<String, TitleRecord>(colName, colDisplayName) {
                @Override
                public View<String> getView(TitleRecord record) {
                    String columnName = this.getName();
                    return getUiColumnView(columnName, record);
                }
            };
            // The status column gets icon styling and the thumbnail column gets its own cell
            // style; every other column's style follows its data type.
            if (column.getName().equals(SITE_STATUS)) {
                column.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
            } else if (column.getName().equals(THUMBNAIL)) {
                column.setCellStyle(RESULT_TABLE_CELL_THUMBNAIL);
            }else {
                column.setCellStyle(getColumnCellStyle(uiColumn));
            }
            columns.add(column);
            // If no column matches the specification's default sort column name,
            // `getDefaultSortColumn` returns null.
            if (column.getName().equals(table.getDefaultSortColumnName())) {
                defaultSortColumn = column;
            }
            if (column.getName().equals(TITLE_ID)) {
                titleIdColumn = column;
            }
            if (column.getName().equals(DIST_FAIL_REASON)) {
                distFailureReasonColumn = column;
            }
            if (uiColumn.isSortable()) {
                sortableColumns.add(column);
            }
        }
    }

    /**
     * Resolves a cell by comparing the column name, ignoring case, first against the special
     * columns. Any other name is matched against each metadata entry's combined name and section;
     * the last match supplies the text, and no match gives an empty label. A null metadata list
     * would throw when iterated.
     */
    private View<String> getUiColumnView(String columnName, TitleRecord record) {
        if (columnName.equalsIgnoreCase(TITLE_ID)) {
            // Users without the `AssetManagement_View` role get an empty styled label instead of a
            // link to the title.
            if (security.isUserInRole("AssetManagement_View")) {
                return new TitleHyperLinkView(record.getTitleId());
            } else {
                LabelStringView labelStringView = new LabelStringView("");
                labelStringView.setStyleName("table-data-text");
                return labelStringView;
            }
        } else if (columnName.equalsIgnoreCase(SITE_STATUS)) {
            return getColumnView(getDistStatusImageWidget(record));
        } else if (DIST_FAIL_REASON.equalsIgnoreCase(columnName)) {
            return getDistFailureReasonColumnView(record);
        } else if (columnName.equalsIgnoreCase(THUMBNAIL)) {
            return new ThumbnailView(record);
        }

        LabelStringView stringView = new LabelStringView("");
        List<TitleMetadata> titleMetadataList = record.getMetadata();
        for (TitleMetadata titleMetadata : titleMetadataList) {
            String metadatColName = TableColumnNameHelper.getColumnName(titleMetadata.getName(),
                    titleMetadata.getAssetType());
            if (columnName.equalsIgnoreCase(metadatColName)) {
                stringView = new LabelStringView(titleMetadata.getValue());
            }
        }
        return stringView;
    }

    /**
     * Maps the column's data type to a cell style; a null type, or a type not listed below, keeps
     * the general style.
     */
    private String getColumnCellStyle(UiColumn column) {
        String style = "nwt-TableColumnPanel-dataCell-general";
        if (column.getDataType() != null) {
            switch (column.getDataType()) {
            case DATE:
            case TIME:
                style = "nwt-TableColumnPanel-dataCell-date";
                break;
            case STRING:
            case BOOLEAN:
                style = "nwt-TableColumnPanel-dataCell-text";
                break;
            case INTEGER:
            case FLOAT:
                style = "nwt-TableColumnPanel-dataCell-numeric";
                break;
            }
        }
        return style;
    }

    @Override
    public Column<String, TitleRecord> getDefaultSortColumn() {
        return defaultSortColumn;
    }

    public Column<String, TitleRecord> getTitleIdColumn() {
        return titleIdColumn;
    }
    
    public Column<String, TitleRecord> getDistFailureReasonColumn() {
        return distFailureReasonColumn;
    }

    @Override
    public SortOrder getDefaultSortOrder() {
        return defaultSortOrder;
    }

    /**
     * Returns the columns which are sortable.
     */
    @Override
    public List<Column<?, TitleRecord>> getSortableColumns() {
        return sortableColumns;
    }

    @Override
    public void setPageFeature(PageFeatureImpl pageFeature) {
        this.pageFeature = pageFeature;
    }

    @Override
    public void setSortFeature(SortFeatureImpl<Long, TitleRecord> sortFeature) {
        this.sortFeature = sortFeature;
    }

    @Override
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /**
     * Get columns, in order.
     * 
     * @return the columns
     */
    public List<Column<?, TitleRecord>> getColumns() {
        return columns;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void getRecord(Long key, AsyncCallback<TitleRecord> callback) {
        // Always throws; rows come only from `getRecords`.
        throw new UnsupportedOperationException();
    }

    /**
     * Get the site title records filtered by the view's text and status filters.
     * 
     * @param callback callback method to be invoked upon data ready
     */  
    public void getRecords(final AsyncCallback<List<TitleRecord>> callback) {
        // With no site selected on the panel, nothing is requested and the callback is never
        // called.
        UISite uiSite = view.getUiSite();
        if (uiSite != null) {
        	// The view is told a request is starting and is cleared before the request is built.
        	view.handleGetRecordsRequest();
        	view.cleanup();
            Integer siteId = uiSite.getId();
            UISiteType siteType = uiSite.getType();
            UiTargetedTitlesRequest uiTargetedTitlesRequest = new UiTargetedTitlesRequest();
            uiTargetedTitlesRequest.setSrchTxt(view.getTextFilter());
            uiTargetedTitlesRequest.setSiteTitleStatus(view.getStatusFilter());
            // The thumbnail column is excluded from what the server is asked to return; see
            // `getQueryColumns`.
            uiTargetedTitlesRequest.setColumns(getQueryColumns(uiColumns));
            uiTargetedTitlesRequest.setSiteId(siteId);
            uiTargetedTitlesRequest.setSiteType(siteType);
            // Writes the start index and page size into the request and keeps the page-limit flag
            // so the warning can be shown after the reply arrives.
            boolean exceedMaxRecord = checkPageInfo(uiTargetedTitlesRequest);
            String sortColumnName = sortFeature.getSortColumnName();
            String sortColumnAssetType = "";
            // A metadata sort column is sent as its bare field name, with its section upper-cased
            // as the asset type; any other sort column is sent as is, with an empty asset type.
            if (TableColumnNameHelper.isMetdataField(sortColumnName)) {
                String columnName = TableColumnNameHelper.getColumnName(sortFeature.getSortColumnName());
                String colSection = TableColumnNameHelper.getSectionName(sortFeature.getSortColumnName()).toUpperCase();
                sortColumnName = columnName;
                sortColumnAssetType = colSection;
            }
            uiTargetedTitlesRequest.setSortColumnName(sortColumnName);
            uiTargetedTitlesRequest.setSortColumnAssetType(sortColumnAssetType);
            /**
             * We used title id and metadata to find the site title status,have to set the
             * column type for the sort column
             */
            UiSortColumnType uiSortColumnType = UiSortColumnType.METADATA;
            // The sort type is TITLE for the id column, SITE for status or status update time, and
            // METADATA for everything else, including the bare metadata name produced above.
            if (TITLE_ID.equalsIgnoreCase(sortColumnName)) {
                uiSortColumnType = UiSortColumnType.TITLE;
            }
            if (SITE_STATUS.equalsIgnoreCase(sortColumnName) || SITE_STATUS_UPDATE_TIME.equalsIgnoreCase(sortColumnName)) {
                uiSortColumnType = UiSortColumnType.SITE;
            }

            uiTargetedTitlesRequest.setSortColumnType(uiSortColumnType);
            // The table's ascending flag is sent as the name of the matching `SortOrder` constant.
            uiTargetedTitlesRequest.setSortOrder(sortFeature.isAscending() ? SortOrder.ASCENDING.name() : SortOrder.DESCENDING.name());

            siteService.getSiteTitleStatusData(uiTargetedTitlesRequest, new NeptuneAsyncCallback<UISiteTitleStatusData>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    // Prompt user if this is a quick search exception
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
                    // Each status record is copied field by field into a `TitleRecord`, keeping
                    // the server's order. The server's total count, not the page size, goes to the
                    // page feature, so paging covers all matching titles.
                    List<TitleRecord> records = new ArrayList<>();
                    List<UISiteTitleStatusRecord> ustsRecords = data.getUiSiteTitleStatusRecords();
                    for (UISiteTitleStatusRecord ustsRecord : ustsRecords) {
                        TitleRecord titleRecord = new TitleRecord();
                        titleRecord.setTitleId(ustsRecord.getTitleId());
                        titleRecord.setStatus(ustsRecord.getStatus());
                        titleRecord.setStatusDetail(ustsRecord.getStatusDetail());
                        titleRecord.setFailureReason(ustsRecord.getFailureReason());
                        titleRecord.setMetadata(ustsRecord.getMetadata());
                        titleRecord.setDistributionTitle(ustsRecord.isDistributionTitle());
                        records.add(titleRecord);
                    }
                    pageFeature.setRecordCount(data.getTotalCount());
                    callback.onSuccess(records);
                    view.handleGetRecordsSuccessResponse(records);
                    // Show error message
                    if (exceedMaxRecord) {
                    	view.reportFailure(contentMessage.exceedMaxTitlesError());
                    }
                }
            });
        }
    }

    /**
     * Converts the one-based page number into a zero-based start index; for example, page 3 with
     * page size 25 gives start index 50 and a maximum of 25 records. `enhancePageFeature` runs
     * before the page number and size are read, so any change it makes is reflected in the
     * request.
     */
    private boolean checkPageInfo(UiTargetedTitlesRequest uiTargetedTitlesRequest) {
        boolean exceedMaxPage = TitlePageHelper.enhancePageFeature(pageFeature);

        uiTargetedTitlesRequest.setStartIndex((pageFeature.getPageNumber() - 1) * pageFeature.getPageSize());
        uiTargetedTitlesRequest.setMaxRecordCount(pageFeature.getPageSize());
        return exceedMaxPage;

    }

    /**
     * Only the first call builds the list; later calls return the cache and ignore the argument.
     * The thumbnail column is left out. The status and status update time definitions are
     * themselves changed to SITE fields, with the update time typed as DATE. Cell styles were
     * already chosen in `drawUiColumns`, so those changes affect only the request.
     */
    private List<UiColumn> getQueryColumns(List<UiColumn> uiColumns) {
        if (queryColumns != null) {
            return queryColumns;
        }
        
        queryColumns = new ArrayList<UiColumn>();
        for (int i = 0; i < uiColumns.size(); i++) {
            if (!uiColumns.get(i).getName().equals(THUMBNAIL)) {
                queryColumns.add(uiColumns.get(i));
                if (uiColumns.get(i).getName().equals(SITE_STATUS)) {
                    uiColumns.get(i).setFieldType(UIFieldType.SITE);
                } else if (uiColumns.get(i).getName().equals(SITE_STATUS_UPDATE_TIME)) {
                    uiColumns.get(i).setFieldType(UIFieldType.SITE);
                    uiColumns.get(i).setDataType(UiColumn.DataType.DATE);
                }
            }
        }
        return queryColumns;
    }

    @Override
    public boolean isCheckboxEnabled() {
        return true;
    }

    @Override
    public boolean isRecordCountEnabled() {
        return true;
    }

    /**
     * Wraps an already-built widget as a cell view with no style name; `release` has nothing to
     * free.
     */
    private View<String> getColumnView(final Widget widget) {
        return new View<String>() {
            @Override
            public Widget getWidget() {
                return widget;
            }

            @Override
            public String getStyleName() {
                return null;
            }

            @Override
            public void release() {
            }
        };
    }
    
    /**
     * A null failure reason is shown as empty text. A reason longer than 250 characters is shown
     * truncated to 250 and can be expanded; shorter text is shown in full.
     */
    private View<String> getDistFailureReasonColumnView(TitleRecord record) {
        // A null reason shows as empty text. For example, a 300-character reason becomes an
        // expandable view cut at 250 characters, while a reason of exactly 250 characters is shown
        // in full as a plain label.
        String failureReason = record.getFailureReason() == null ? "" : record.getFailureReason();
        if (failureReason.length() > INIT_MAX_CHAR_LENGTH) {
            return new ExtendableTextView(failureReason, INIT_MAX_CHAR_LENGTH, null);
        }
        return getColumnView(new LabelWidget(failureReason));
    }
    
    /**
     * Distribution titles get a distribution status icon and other titles a tracking status icon.
     * Any exception while choosing the icon is logged, and the image is returned without an icon
     * set.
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
    
    public NeptuneSecurity getSecurity() {
        return security;
    }
    /**
     * Creates a fresh thumbnail widget, loaded by title id, each time the table asks for the
     * widget.
     */
    private static class ThumbnailView implements View<String> {
        TitleRecord record;
        
        public ThumbnailView(TitleRecord record) {
            this.record = record;
        }

        @Override
        public Widget getWidget() {
            SimpleContainer thumbnailHolder = new SimpleContainer();
            TitleThumbnailWidget thumbnailImage = new TitleThumbnailWidget();
            thumbnailImage.addStyleName(STYLE_THUMBNAIL_IMAGE);
            thumbnailImage.setInput(record.getTitleId(), null);
            thumbnailHolder.setWidget(thumbnailImage);
            return thumbnailHolder;
        }

        @Override
        public void release() {
        }

        @Override
        public String getStyleName() {
            return RESULT_TABLE_THUMBNAIL;
        }
    }
    /**
     * Renders the title id as a link whose history token carries the title id and the current
     * history token under `returnAnchor`.
     */
    private class TitleHyperLinkView implements View<String> {
        long titleId;

        public TitleHyperLinkView(long titleId) {
            this.titleId = titleId;
        }

        @Override
        public Widget getWidget() {
            Map<String, String> anchorTokens = new HashMap<>();
            anchorTokens.put(KEY_TITLE_ID, String.valueOf(titleId));
            // The history token is read when the widget is built, not when the view is
            // constructed, so it reflects the page shown at render time.
            anchorTokens.put(KEY_RETURN_ANCHOR, History.getToken());
            String token = ANCHOR_PREFIX + new AnchorTokenizer().buildAnchor(anchorTokens);
            final String rawTitleId = String.valueOf(titleId);
            // The link text is the plain numeric title id.
            Hyperlink hyperlink = new Hyperlink(rawTitleId, token);
            return hyperlink;
        }

        @Override
        public String getStyleName() {
            return "table-data-link";
        }

        @Override
        public void release() {
        }
    }

}
