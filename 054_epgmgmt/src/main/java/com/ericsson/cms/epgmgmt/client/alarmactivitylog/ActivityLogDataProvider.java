/*
 * Feeds a paged activity-log table: the constructor builds five display columns, and getRecords
 * asks the dispatch service for one page of log entries matching the current filter, then hands
 * the wrapped rows to the table. The table's page feature supplies the page size and number and
 * receives the total record count, so setParentPageFeature must be called before getRecords.
 * setActivityLogFilter sets the criteria that each later request carries. After each successful
 * fetch, the table callback is answered first and then the dataReadyCallback given at construction
 * is notified.
 */
package com.ericsson.cms.epgmgmt.client.alarmactivitylog;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLogRecord;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginLogComponentEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginLogSeverityEnum;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ImageLabelView;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterAction;
import com.ericsson.cms.epgmgmt.shared.FindActivityLogByFilterResult;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogDataProvider implements DataProvider<Long, UIActivityLogRecord>
{
    /**
     * Search criteria sent with every page request; null until setActivityLogFilter is called, and
     * sent exactly as stored.
     */
    private UIActivityLog filter;
    /**
     * All five columns in display order (date, partner, severity, component, description); the
     * same list backs both getColumns and getSortColumns.
     */
    private final List<Column<?, UIActivityLogRecord>> columns;
    private final ColumnBase<String, UIActivityLogRecord> dateColumn;
    private final ColumnBase<String, UIActivityLogRecord> severityColumn;
    private final ColumnBase<String, UIActivityLogRecord> componentColumn;
    private final ColumnBase<String, UIActivityLogRecord> descriptionColumn;
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private PageFeature parentPageFeature;
    private SortFeatureImpl<Long, UIActivityLogRecord> parentSortFeature;
    private final IEPGDispatchServiceAsync rpc;

    /**
     * Column identifiers passed to each ColumnBase; getRecords also sends the date column's name
     * as the server sort property.
     */
    private static final String DATE_COLUMN = "activityDate";
    private static final String PARTNER_COLUMN = "partner";
    private static final String SEVERITY_COLUMN = "severity";
    private static final String COMPONENT_COLUMN = "component";
    private static final String DESCRIPTION_COLUMN = "description";

    /**
     * Notified with null after each successful page load, and only after the table's own callback
     * has received the rows.
     */
    private final AsyncCallback<Void> dataReadyCallback;

    /**
     * Adds the columns in on-screen order, keeping the date, severity, component and description
     * columns in fields while the partner column lives only in the list, then gives every column
     * the same cell style.
     */
    public ActivityLogDataProvider(final AsyncCallback<Void> dataReadyCallback)
    {
        this.rpc = EPGDispatchServiceAsync.getInstance();
        this.dataReadyCallback = dataReadyCallback;
        this.columns = Lists.newArrayList();
        dateColumn = createActivityDateColumn();
        this.columns.add(dateColumn);
        this.columns.add(createPartnerColumn());
        severityColumn = createSeverityColumn();
        this.columns.add(severityColumn);
        componentColumn = createComponentColumn();
        this.columns.add(componentColumn);
        descriptionColumn = createDescriptionColumn();
        this.columns.add(descriptionColumn);
        setColumnStyle();
    }
    private ColumnBase<String, UIActivityLogRecord> createDescriptionColumn()
    {
        return new ColumnBase<String, UIActivityLogRecord>(DESCRIPTION_COLUMN, constants.activityLogDescriptionLabel())
        {
            @Override
            public View<String> getView(UIActivityLogRecord record)
            {
                // String.valueOf turns a null description into the text "null" instead of failing.
                return (View<String>) new LabelStringView(String.valueOf(record.getUiActivityLog().getDescription()));
            }
        };
    }
    private ColumnBase<String, UIActivityLogRecord> createComponentColumn()
    {
        return new ColumnBase<String, UIActivityLogRecord>(COMPONENT_COLUMN, constants.activityLogComponentLabel())
        {
            @Override
            public View<String> getView(UIActivityLogRecord record)
            {
                final String component = record.getUiActivityLog().getComponent();
                // The raw component text is mapped to a localization key through
                // PluginLogComponentEnum, and that key is looked up in the constants to get the
                // displayed label.
                final String componentLabel = constants.getString(PluginLogComponentEnum.getLocalizedKyByText(component));
                return (View<String>) new LabelStringView(componentLabel);
            }
        };
    }
    private ColumnBase<String, UIActivityLogRecord> createSeverityColumn()
    {
        return new ColumnBase<String, UIActivityLogRecord>(SEVERITY_COLUMN, constants.activityLogSeverityLabel())
        {
            @Override
            public View<String> getView(UIActivityLogRecord record)
            {
                final String severity = record.getUiActivityLog().getSeverity();
                // The label and the icon are both looked up from the same raw severity text, so
                // the cell shows a severity image beside its localized name.
                final String severityLabel = constants.getString(PluginLogSeverityEnum.getLocalizedKyByText(severity));
                final String severityUrl = PluginLogSeverityEnum.getImageUrlByText(severity);
                return new ImageLabelView(severityLabel, severityUrl);
            }
        };
    }
    private ColumnBase<String, UIActivityLogRecord> createPartnerColumn()
    {
        return new ColumnBase<String, UIActivityLogRecord>(PARTNER_COLUMN, constants.activityLogPartnerLabel())
        {
            @Override
            public View<String> getView(UIActivityLogRecord record)
            {
                final String sourceType = record.getUiActivityLog().getSourceType();
                // Entries without a source type get an empty cell and skip the image lookup.
                if(StringUtils.isBlank(sourceType))
                    return (View<String>) new LabelStringView("");
                String url = null;
                // Matching is case-insensitive and by substring, with PROVIDER checked first: a
                // source type of "epgProvider" upper-cases to "EPGPROVIDER" and gets the provider
                // image, while one containing neither word leaves url null.
                if(sourceType.toUpperCase().contains("PROVIDER"))
                {
                    url = "cms_epgmgmt_ui/images/provider.png";
                }
                else if(sourceType.toUpperCase().contains("RECEIVER"))
                {
                    url = "cms_epgmgmt_ui/images/receiver.png";
                }
                // The tooltip is the provider text only when the provider image was chosen; the
                // receiver image is paired with the publisher text.
                final String tip = (url == "cms_epgmgmt_ui/images/provider.png") 
                                                        ? constants.provider() 
                                                                : constants.publisher();
                final String partnerName = record.getUiActivityLog().getPartnerName();
                // A recognised source type shows the partner name with its icon and tooltip;
                // anything else falls back to an empty label.
                return (url == null) ? (View<String>) new LabelStringView("") : new ImageLabelView(partnerName, tip, url);
            }
        };
    }
    private void setColumnStyle()
    {
        // The cast holds because every column added in the constructor is a ColumnBase; a column
        // of another type added to the list would fail here.
        for(Column<?, UIActivityLogRecord> column : columns)
        {
            ((ColumnBase<?, UIActivityLogRecord>)column).setCellStyle("nwt-TableColumnPanel-dataCell-text");
        }
    }
    private ColumnBase<String, UIActivityLogRecord> createActivityDateColumn()
    {
        return new ColumnBase<String, UIActivityLogRecord>(DATE_COLUMN, constants.activityLogCreateDate())
        {
            @Override
            public View<String> getView(UIActivityLogRecord record)
            {
                final String displayDateTime = StandardDateFormatter.getDisplayDateTimeString(record.getUiActivityLog().getActivityDate());
                return (View<String>) new LabelStringView(displayDateTime);
            }
        };
    }
    /**
     * The date column is the default sort and is also the column getRecords always sorts by.
     */
    public ColumnBase<String, UIActivityLogRecord> getDefaultSortColumn()
    {
        return dateColumn;
    }
    public List<Column<?, UIActivityLogRecord>> getSortColumns()
    {
        return columns;
    }
    /**
     * Nothing has to be loaded before the first request, so the callback succeeds at once.
     */
    public void initialize(AsyncCallback<Void> callback)
    {
        callback.onSuccess(null);
    }
    public List<Column<?, UIActivityLogRecord>> getColumns()
    {
        return columns;
    }
    @Override
    public void getRecord(Long key, AsyncCallback<UIActivityLogRecord> callback)
    {
    }
    /**
     * Builds the request from the page feature's current page size and number and the stored
     * filter, always sorting ascending by the date column; the handler is given the
     * retrieval-failure message text.
     */
    public void getRecords(final AsyncCallback<List<UIActivityLogRecord>> callback)
    {
        final int length = getParentPageFeature().getPageSize();
        final int pageNumber = getParentPageFeature().getPageNumber();
        final FindActivityLogByFilterAction filterAction = new FindActivityLogByFilterAction().setPageNumber(pageNumber).setLength(length).setSortProperty(dateColumn.getName()).setAscending(true).setActivityLog(filter);
        final UIHandler<FindActivityLogByFilterResult> handler = new UIHandler<FindActivityLogByFilterResult>(constants.failToRetriveActivityLog())
        {
            @Override
            public void onSuccess(FindActivityLogByFilterResult result)
            {
                // The server's total across all pages is stored on the page feature, in line with
                // isRecordCountEnabled returning true.
                getParentPageFeature().setRecordCount(result.getResult().getTotalCount());
                final List<UIActivityLogRecord> uiActivityLogRecords = new ArrayList<UIActivityLogRecord>();
                // Each returned log entry is wrapped one-to-one in a UIActivityLogRecord, keeping
                // the server's order.
                for (final UIActivityLog activityLog : result.getResult().getActivityLog())
                {
                    uiActivityLogRecords.add(new UIActivityLogRecord(activityLog));
                }
                callback.onSuccess(uiActivityLogRecords);
                // Fires only after the table callback, so the owner is told once the rows have
                // been handed over.
                dataReadyCallback.onSuccess(null);
            }
        };
        rpc.executeImmediate(filterAction, handler);
    }
    public boolean isRecordCountEnabled()
    {
        return true;
    }
    public boolean isCheckboxEnabled()
    {
        return false;
    }
    public PageFeature getParentPageFeature()
    {
        return parentPageFeature;
    }
    /**
     * Must be set before getRecords runs, because getRecords reads the page size and number from
     * it and writes the total count back.
     */
    public void setParentPageFeature(final PageFeature parentPageFeature)
    {
        this.parentPageFeature = parentPageFeature;
    }
    public SortFeatureImpl<Long, UIActivityLogRecord> getParentSortFeature()
    {
        return this.parentSortFeature;
    }
    public void setParentSortFeature(final SortFeatureImpl<Long, UIActivityLogRecord> parentSortFeature)
    {
        this.parentSortFeature = parentSortFeature;
    }
    /**
     * Replaces the filter for later getRecords calls; it does not start a fetch itself.
     */
    public void setActivityLogFilter(final UIActivityLog filter)
    {
        this.filter = filter;
    }
}
