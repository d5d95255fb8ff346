/*
 * Supplies a paged, sortable table of execution log records. It defines the columns: an optional
 * task name, start and end dates, a status icon, execution time, run-on text, a link to the step
 * popup and a shortened message. It also fetches each page from the dispatch service. The owning
 * table must call setFilter, setParentPageFeature and setParentSortFeature before getRecords runs.
 * getRecords copies the page number, page size, sort column and direction from those features into
 * the shared filter and sends it in a FindExecutionLogAction. Rows go back through the caller's
 * callback, the page feature receives the total count, and a busy indicator covers the request.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;
import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;
import com.ericsson.cms.epgmgmt.client.model.util.TableUtils;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.CustomizableHorizontalView;
import com.ericsson.cms.epgmgmt.client.widget.LinkView;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.ericsson.cms.epgmgmt.shared.ExecutionLogResult;
import com.ericsson.cms.epgmgmt.shared.FindExecutionLogAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExecutionLogDataProvider implements DataProvider<String, UIExecutionLog> {
    /**
     * Messages of this many characters or more are cut to 37 characters plus "...", so the label
     * never exceeds 40 characters; the full text stays in the tip.
     */
    private static final int MAX_MESSAGE_LEN = 40;
    /**
     * Shared query state: getRecords writes the current page and sort settings into it before each
     * request, so it must be set through setFilter first.
     */
    private ExecutionLogFilter filter;

    /**
     * Column order matters: getSortColumns picks entries by position, and the task name column,
     * when present, shifts every other column one place right.
     */
    private final List<Column<?, UIExecutionLog>> columns;
    /**
     * Kept separately so getDefaultSortColumn can return the start date column whatever its index.
     */
    private final ColumnBase<String, UIExecutionLog> dateColumn;

    /**
     * Column showing a link that opens the execution steps popup.
     */
    private final class ViewColumn extends ColumnBase<String, UIExecutionLog> {
        private ViewColumn(String name, String displayName) {
            super(name, displayName);
        }

        @Override
        public View<String> getView(final UIExecutionLog record) {

            // Each cell gets its own link whose handler captures this row's record, so a click
            // opens the popup for that row only.
            LinkView linkView = new LinkView(constants.jobExecutionViewLabel(), new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    new ExecutionStepPopup(record).show();
                }
            });
            return linkView;
        }
    }

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    /**
     * the sort&page feature to drive this data provider
     */
    private PageFeature parentPageFeature;
    private SortFeatureImpl<String, UIExecutionLog> parentSortFeature;
    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();
    /**
     * One indicator per provider, centred while a page request is pending and hidden in both
     * callback branches.
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();

    private static final String TASK_NAME = "taskName";
    private static final String START_DATE_COLUMN = "startDate";
    private static final String END_DATE_COLUMN = "endDate";
    private static final String STATUS_COLUMN = "status";
    private static final String EXECUTION_TIME = "executionTime";
    private static final String RUN_ON_COLUMN = "runOn";
    private static final String VIEW_COLUMN = "View";
    private static final String MESSAGE_COLUMN = "Message";
    private static final String STYLE_LABEL_CENTER = "taskPanel-label-center";

    /**
     * Constructor
     * 
     * @param type
     *            the log type; partner logs get an additional task name column
     */
    public ExecutionLogDataProvider(ExectionLogType type) {
        this.columns = new ArrayList<Column<?, UIExecutionLog>>();

        // For partner logs this gives 8 columns instead of 7, with the task name at index 0.
        if (ExectionLogType.Partner.equals(type)) {
            addTaskNameColumn();
        }

        dateColumn = TableUtils.createDateTextColumn(START_DATE_COLUMN, constants.jobStartDateLabel(), START_DATE_COLUMN);
        columns.add(dateColumn);

        columns.add(TableUtils.createDateTextColumn(END_DATE_COLUMN, constants.jobEndDateLabel(), END_DATE_COLUMN));

        columns.add(new ExecutionStatusColumn(STATUS_COLUMN, constants.jobStatusLabel()));

        columns.add(TableUtils.createTextColumn(EXECUTION_TIME, constants.jobExecutionTimeLable(), EXECUTION_TIME));

        columns.add(TableUtils.createTextColumn(RUN_ON_COLUMN, constants.jobExecutionRunOnLabel(), RUN_ON_COLUMN));

        // The view column's header reuses the same label as the link shown in each cell.
        columns.add(new ViewColumn(VIEW_COLUMN, constants.jobExecutionViewLabel()));

        columns.add(createMessageColumn());
    }

    /**
     * Creates the column showing comments and error messages, truncated with a tip for long text.
     */
    private ColumnBase<String, UIExecutionLog> createMessageColumn() {
        ColumnBase<String, UIExecutionLog> c = new ColumnBase<String, UIExecutionLog>(MESSAGE_COLUMN,
                constants.jobExecutionMessageLabel()) {
            @Override
            public View<String> getView(final UIExecutionLog record) {
                CustomizableHorizontalView v = new CustomizableHorizontalView();

                LabelWidget label = new LabelWidget();
                v.getContainer().add(label);

                // Comments and error message are joined with a CRLF; for example, comments "late"
                // and error "timeout" give "late\r\ntimeout". With only comments the text ends in
                // CRLF, and with neither it stays empty.
                String warnings = ""; 
                if (StringUtils.isNotEmpty(record.getComments())) {
                	warnings += record.getComments() + "\r\n";
                }
                if (StringUtils.isNotEmpty(record.getErrorMessage())) { 
                	warnings += record.getErrorMessage();
                }
                
                // The tip always receives the full text and is only shown when the label is
                // shortened below.
                TipWidget img = new TipWidget(warnings);
                v.getContainer().add(img);

                // Example: a 55-character text shows its first 37 characters plus "..." (40
                // characters) with the tip visible; a 39-character text shows whole with the tip
                // hidden. Exactly 40 characters is already cut.
                if (!warnings.isEmpty() && warnings.length() >= MAX_MESSAGE_LEN) {
                    label.setText(warnings.substring(0, MAX_MESSAGE_LEN - 3) + "...");
                    img.setVisible(true);
                } else {
                    label.setText(warnings);
                    img.setVisible(false);
                }

                return v;
            }
        };

        c.setCellStyle(STYLE_LABEL_CENTER);

        return c;
    }

    /**
     * Adds the task name column, marking deleted tasks.
     */
    private void addTaskNameColumn() {
        columns.add(new ColumnBase<String, UIExecutionLog>(TASK_NAME, constants.jobTaskNameLabel()) {
            @Override
            public View<String> getView(final UIExecutionLog record) {
                String taskName = record.getTaskName();
                // A record flagged as deleted shows its task name followed by the localized
                // deleted postfix.
                if (record.isDeleted()) {
                    taskName += constants.deletedTaskPostfix();
                }
                return new LabelStringView(taskName);
            }
        });
    }

    /**
     * Returns the start date column whether or not the task name column precedes it.
     */
    public ColumnBase<String, UIExecutionLog> getDefaultSortColumn() {
        return dateColumn;
    }

    /**
     * Returns the first three columns plus the run-on column. For partner logs that is task name,
     * start date, end date and run-on; otherwise it is start date, end date, status and run-on.
     * The view and message columns are never included.
     */
    public List<Column<?, UIExecutionLog>> getSortColumns() {
        List<Column<?, UIExecutionLog>> sortColumns = new LinkedList<Column<?, UIExecutionLog>>();
        sortColumns.add(columns.get(0));
        sortColumns.add(columns.get(1));
        sortColumns.add(columns.get(2));
        // The run-on column is third from the end whether or not the task name column is present.
        sortColumns.add(columns.get(columns.size() - 3));
        return sortColumns;
    }

    /**
     * Nothing is loaded up front, so the callback succeeds immediately.
     */
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    public List<Column<?, UIExecutionLog>> getColumns() {
        return columns;
    }

    @Override
    public void getRecord(String key, AsyncCallback<UIExecutionLog> callback) {
    }

    /**
     * Requires the filter, page feature and sort feature to be set; otherwise the first statement
     * throws before any request is made. Each call overwrites the filter's page info, so the
     * filter reflects the page last requested.
     */
    public void getRecords(final AsyncCallback<List<UIExecutionLog>> callback) {
        // update the filter
        filter.setPageInfo(getParentPageFeature().getPageNumber(),
                getParentPageFeature().getPageSize(),
                getParentSortFeature().getSortColumnName(),
                getParentSortFeature().isAscending());

        // show busy
        busyIndicator.center();
        dispatchService.execute(new FindExecutionLogAction(filter), new AsyncCallback<ExecutionLogResult>() {

            @Override
            public void onFailure(Throwable caught) {
                // A count of -1 goes to the page feature when the request fails, before the
                // caller's failure callback runs.
                getParentPageFeature().setRecordCount(-1);
                callback.onFailure(caught);

                // clear busy indicator
                busyIndicator.hide();
            }

            @Override
            public void onSuccess(ExecutionLogResult result) {
                getParentPageFeature().setRecordCount(result.getTotalCount());
                // Copies the result's logs into a new list before handing it to the caller.
                List<UIExecutionLog> uiJobRecords = new ArrayList<UIExecutionLog>(result.getLogs());
                callback.onSuccess(uiJobRecords);

                // clear busy indicator
                busyIndicator.hide();
            }
        });
    }

    /**
     * Enabled because each response carries a total count, which getRecords passes to the page
     * feature.
     */
    public boolean isRecordCountEnabled() {
        return true;
    }

    /**
     * Rows get no selection checkboxes.
     */
    public boolean isCheckboxEnabled() {
        return false;
    }

    /**
     * Gets the parentPageFeature.
     * 
     * @return the parentPageFeature
     */
    public PageFeature getParentPageFeature() {
        return parentPageFeature;
    }

    /**
     * Sets the parentPageFeature.
     * 
     * @param parentPageFeature
     *            the parentPageFeature to set
     */
    public void setParentPageFeature(PageFeature parentPageFeature) {
        this.parentPageFeature = parentPageFeature;
    }

    /**
     * Gets the parentSortFeature.
     * 
     * @return the parentSortFeature
     */
    public SortFeatureImpl<String, UIExecutionLog> getParentSortFeature() {
        return parentSortFeature;
    }

    /**
     * Sets the parentSortFeature.
     * 
     * @param parentSortFeature
     *            the parentSortFeature to set
     */
    public void setParentSortFeature(SortFeatureImpl<String, UIExecutionLog> parentSortFeature) {
        this.parentSortFeature = parentSortFeature;
    }

    /**
     * setFilter
     * 
     * @param filter
     */
    public void setFilter(ExecutionLogFilter filter) {
        this.filter = filter;
    }

    /**
     * getFilter
     * 
     * @return the filter
     */
    public ExecutionLogFilter getFilter() {
        return this.filter;
    }

}
