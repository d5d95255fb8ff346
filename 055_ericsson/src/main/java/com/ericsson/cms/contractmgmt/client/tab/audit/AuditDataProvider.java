/*
 * Supplies an audit report table with paged, sorted rows fetched from the contract manager
 * service, using the filter set through setAuditReportFilter. The constructor builds five columns,
 * each rendering one field of the wrapped audit as a label, and the table reads them through
 * getColumns and getSortColumns, with the name column as the default sort. The owning table must
 * inject its page and sort features before getRecords runs, because each fetch reads page size,
 * page number, sort column and direction from them. Each fetch raises the optional busy notifier,
 * updates the record count from the reply, wraps every returned audit in a UiAuditRecord and hands
 * the list to the table's callback before clearing the busy state.
 */
package com.ericsson.cms.contractmgmt.client.tab.audit;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.customfield.AuditActionEnum;
import com.ericsson.cms.contractmgmt.client.customfield.AuditTypeEnum;
import com.ericsson.cms.contractmgmt.client.model.AuditReportResult;
import com.ericsson.cms.contractmgmt.client.model.UiAudit;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * This data provider displays the audits matching the audit report filter
 * <p>
 * Public methods:
 * <ul>
 * <li> {@link #getDefaultSortColumn()} - returns the default sort column
 * <li> {@link #getSortColumns()} - returns the sort columns
 * <li> {@link #getColumns()} - returns the table columns
 * <li> {@link #getRecord(Long, AsyncCallback)} - does nothing
 * <li> {@link #getRecords(AsyncCallback)} - returns all the records
 * of type <tt>UiAuditRecord</tt> ordered by sort column, within a page
 * </ul>
 */
public class AuditDataProvider implements DataProvider<Long, UiAuditRecord>
{
	/**
	 * Filter sent as the last argument of every findAuditsByFilter call; it stays null until
	 * setAuditReportFilter is called.
	 */
	UiAudit uiaudit;
    /**
     * Filled once by the constructor in display order (date, name, type, action, message); the
     * same list is returned by both getColumns and getSortColumns, so every displayed column is
     * also offered for sorting.
     */
    private final List<Column<?, UiAuditRecord>> columns;
    private final ColumnBase<String, UiAuditRecord> dateColumn;
    private final ColumnBase<String, UiAuditRecord> nameColumn;
    private final ColumnBase<String, UiAuditRecord> typeColumn;
    private final ColumnBase<String, UiAuditRecord> actionColumn;
    private final ColumnBase<String, UiAuditRecord> messageColumn;
    /**
     * Created through GWT deferred binding; supplies the column headings and the date pattern used
     * by the date column.
     */
    private ContractComponentConstants constants = (ContractComponentConstants) GWT.create(ContractComponentConstants.class);
    /**
     * Asynchronous RPC proxy for the contract manager service; getRecords makes its single call
     * through it.
     */
    private IContractManagerServiceAsync contractManagerService = (IContractManagerServiceAsync) GWT
            .create(IContractManagerService.class);
    private PageFeature parentPageFeature;
    private SortFeatureImpl<Long, UiAuditRecord> parentSortFeature;
    /**
     * Identifiers of the five columns; the sort column name that getRecords sends to the service
     * comes from the sort feature built over these columns.
     */
    private static String DATE_COLUMN = "createDate";
    private static String NAME_COLUMN = "userName";
    private static String TYPE_COLUMN = "auditType";
    private static String ACTION_COLUMN = "auditAction";
    private static String MESSAGE_COLUMN = "auditMessage";
    /**
     * Optional; while it is null, the notifyBusy helpers skip the calls and fetches run without
     * any busy indication.
     */
    private IBusyNotifier busyNotifier;
    
    /**
     * Creates the columns for the table.
     */
    public AuditDataProvider(AuditListPanel auditListPanel)
    {
        columns = new ArrayList<Column<?, UiAuditRecord>>();
        dateColumn = new ColumnBase<String, UiAuditRecord>(DATE_COLUMN, constants.auditTableCreateDate())
        {

            @Override
            public View< String > getView( UiAuditRecord record )
            {
                // The date pattern is looked up from the constants for each rendered cell and
                // applied to the audit's creation date.
                DateTimeFormat dateFormatter = DateTimeFormat.getFormat(constants.dateFormat());
                return new LabelStringView(dateFormatter.format(record.getAudit().getCreateDate()));
            }
        };
        dateColumn.setCellStyle( "nwt-TableColumnPanel-dataCell-date" );
        columns.add( dateColumn );
        nameColumn = new ColumnBase<String, UiAuditRecord>(NAME_COLUMN, constants.auditTableUserName())
        {
            @Override
            public View<String> getView(UiAuditRecord record)
            {
                // String.valueOf turns the user name into display text, so a null reference shows
                // as the text null.
                return new LabelStringView(String.valueOf(record.getAudit().getUserName()));
            }
        };
        nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(nameColumn);
        typeColumn = new ColumnBase<String, UiAuditRecord>(TYPE_COLUMN, constants.auditTableAuditType())
        {
            @Override
            public View<String> getView(UiAuditRecord record)
            {
                // The stored type value is shown as the display text that AuditTypeEnum maps it
                // to.
                return new LabelStringView(AuditTypeEnum.getTextByValue(record.getAudit().getAuditType()));
            }
        };
        typeColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(typeColumn);
        actionColumn = new ColumnBase<String, UiAuditRecord>(ACTION_COLUMN, constants.auditTableAuditAction())
        {
            @Override
            public View<String> getView(UiAuditRecord record)
            {
                // Same mapping as the type column, done through AuditActionEnum for the action
                // value.
                return new LabelStringView(AuditActionEnum.getTextByValue(record.getAudit().getAuditAction()));
            }
        };
        actionColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(actionColumn);
        messageColumn = new ColumnBase<String, UiAuditRecord>(MESSAGE_COLUMN, constants.auditTableMessage())
        {
            @Override
            public View<String> getView(UiAuditRecord record)
            {
                return new LabelStringView(record.getAudit().getAuditMessage());
            }
        };
        messageColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(messageColumn);
        
    }
    /**
     * The owning panel seeds its sort feature with this column, so rows start out ordered by user
     * name.
     */
    public ColumnBase<String, UiAuditRecord> getDefaultSortColumn()
    {
        return nameColumn;
    }
    /**
     * Returns the full column list, so the panel registers all five columns as sortable.
     */
    public List<Column<?, UiAuditRecord>> getSortColumns()
    {
        return columns;
    }
    @Override
    public List<Column<?, UiAuditRecord>> getColumns()
    {
        return columns;
    }
    @Override
    public void getRecord(Long key, AsyncCallback<UiAuditRecord> callback)
    {
    	
    }
    
    @Override
    public void getRecords(final AsyncCallback<List<UiAuditRecord>> callback)
    {
        // Page size doubles as the number of rows requested from the service.
        int length = getParentPageFeature().getPageSize();    // Get the page size
        // Page numbers are 1-based: with a page size of 20 on page 3, start is (3 - 1) * 20 = 40,
        // so rows 40 to 59 are requested.
        int start = (getParentPageFeature().getPageNumber() - 1) * length;
        // The busy state starts before the asynchronous call, and both callback branches end it.
        notifyBusyStart();
        contractManagerService.findAuditsByFilter(start, length, getParentSortFeature().getSortColumnName(), getParentSortFeature().isAscending(), uiaudit, new NeptuneAsyncCallback<AuditReportResult>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // A count of -1 is set on the page feature before the error is passed on to the
                // table's callback.
                getParentPageFeature().setRecordCount(-1);
                callback.onFailure(caught);
                notifyBusyFinish();
            }

            @Override
            public void onNeptuneSuccess(AuditReportResult result)
            {
                // The total across all pages, not the size of this page, so the pager can work out
                // how many pages exist.
                getParentPageFeature().setRecordCount(result.getTotalCount());    //set the total record count
                List<UiAuditRecord> UiAuditRecords = new ArrayList<UiAuditRecord>();
                // Here uiaudit is the loop variable holding one returned audit, not the filter
                // field.
                for (UiAudit uiaudit : result.getUiAuditsList())
                {
                	UiAuditRecords.add(new UiAuditRecord(uiaudit));
                }
                // The table receives the rows before the busy indicator is cleared.
                callback.onSuccess(UiAuditRecords);
                notifyBusyFinish();
            }
        });
    }

    @Override
    public void initialize(AsyncCallback<Void> callback)
    {
        // Completes straight away, because the columns are already built in the constructor.
        callback.onSuccess(null);    //don't need to inititate anything
    }

    @Override
    public boolean isCheckboxEnabled()
    {
        // Asks the table to show a selection checkbox on each row.
        return true;
    }

    @Override
    public boolean isRecordCountEnabled()
    {
        // Lets the table display the total record count supplied by getRecords.
        return true;
    }

    /**
     * Returns the page feature of the parent table.
     *
     * @return PageFeature
     */
    public PageFeature getParentPageFeature()
    {
        return parentPageFeature;
    }

    /**
     * Sets the page feature of the parent table.
     *
     * @param parentPageFeature
     */
    public void setParentPageFeature(PageFeature parentPageFeature)
    {
        // Must be set before the first getRecords call, because getRecords reads page size and
        // number from it.
        this.parentPageFeature = parentPageFeature;
    }

    /**
     * Returns the sort feature of the parent table.
     *
     * @return SortFeatureImpl
     */
    public SortFeatureImpl<Long, UiAuditRecord> getParentSortFeature()
    {
        return parentSortFeature;
    }

    /**
     * Sets the sort feature of the parent table.
     *
     * @param parentSortFeature
     */
    public void setParentSortFeature(SortFeatureImpl<Long, UiAuditRecord> parentSortFeature)
    {
        // Must be set before the first getRecords call, because getRecords reads the sort column
        // and direction from it.
        this.parentSortFeature = parentSortFeature;
    }

    /**
     * Sets the busy notifier.
     *
     * @param busyNotifer
     */
    public void setBusyNotifier(IBusyNotifier busyNotifer)
    {
        this.busyNotifier = busyNotifer;
    }
    
    /**
     * Only stores the filter; it is used by the next getRecords call and does not refresh the
     * table by itself.
     */
    public void setAuditReportFilter(UiAudit uiaudit)
    {
    	this.uiaudit = uiaudit;
    }

    /**
     * Does nothing when no notifier has been set.
     */
    private void notifyBusyStart()
    {
        if (busyNotifier != null)
        {
            busyNotifier.startingToBeBusy();
        }
    }

    private void notifyBusyFinish()
    {
        if (busyNotifier != null)
        {
            busyNotifier.doneBeingBusy();
        }
    }

    /**
     * Interface implemented by the composite which uses this data provider.
     * The methods of this interface notify the composite to show the busy indicator
     * and to mask it when search is complete.
     */
    public interface IBusyNotifier
    {
        /**
         * Called when getRecords starts a fetch, before the RPC is sent.
         */
        void startingToBeBusy();

        /**
         * Called once the reply has been handed on, whether the fetch succeeded or failed.
         */
        void doneBeingBusy();
    }

}
