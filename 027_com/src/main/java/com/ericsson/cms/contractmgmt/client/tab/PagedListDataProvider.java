/*
 * Base data provider for paged, sortable lists. On each getRecords call it reads the page and sort
 * state from the parent table's page and sort features, turns the busy indicator on and calls the
 * subclass's getPage. The subclass answers through pageLoaded, which records the total count,
 * converts models to records, returns them and turns the indicator off. A failure sets the record
 * count to -1 and also turns it off. Both parent features must be set before the first getRecords
 * call. At least one sortable column must be added before getDefaultSortColumn is called.
 */
package com.ericsson.cms.contractmgmt.client.tab;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

/**
 * The records of a contract screen list (contracts, licences), a page at a time in the order of the parent
 * table's sort column (the column names are the properties the server sorts by). A subclass adds its columns,
 * the first one being the default sort column, and asks the service for a page and for one record.
 */
public abstract class PagedListDataProvider<M, R> implements DataProvider<Long, R> {

    /**
     * Both objects are created through GWT.create. The service proxy is shared by subclasses for
     * their page and record requests.
     */
    protected final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    protected final IContractManagerServiceAsync service = GWT.create(IContractManagerService.class);
    /**
     * Every added column goes to columns. Sortable ones also go to sortColumns, keeping the order
     * in which they were added.
     */
    private final List<Column<?, R>> columns = new ArrayList<Column<?, R>>();
    private final List<Column<?, R>> sortColumns = new ArrayList<Column<?, R>>();
    /**
     * The table's page and sort features are stored by the setters below. They are read on every
     * getRecords and pageLoaded call, so the features must be in place before loading begins.
     */
    private PageFeature parentPageFeature;
    private SortFeatureImpl<Long, R> parentSortFeature;
    private IBusyNotifier busyNotifier;

    protected void addColumn(ColumnBase<String, R> column, boolean sortable) {
        columns.add(column);
        if (sortable) {
            sortColumns.add(column);
        }
    }

    /** Asks the service for the page; hands on its total count and models with {@link #pageLoaded}. */
    protected abstract void getPage(int start, int length, String sortColumnName, boolean ascending,
            AsyncCallback<List<R>> callback);

    protected abstract R toRecord(M model);

    /**
     * The subclass calls this from its service callback, passing the callback it was given by
     * getPage. That callback forwards the records to the table, and the busy indicator is switched
     * off only after they have been handed on.
     */
    protected void pageLoaded(int totalCount, List<M> models, AsyncCallback<List<R>> callback) {
        // The total count goes to the pager before the records are delivered, so the page count
        // matches the rows that are then shown.
        parentPageFeature.setRecordCount(totalCount);
        List<R> records = new ArrayList<R>();
        for (M model : models) {
            records.add(toRecord(model));
        }
        callback.onSuccess(records);
        notifyBusy(false);
    }

    @SuppressWarnings("unchecked")
    public ColumnBase<String, R> getDefaultSortColumn() {
        // The first sortable column added is the default sort column. With no sortable column,
        // get(0) throws IndexOutOfBoundsException.
        return (ColumnBase<String, R>) sortColumns.get(0);
    }

    public List<Column<?, R>> getSortColumns() {
        return sortColumns;
    }

    @Override
    public List<Column<?, R>> getColumns() {
        return columns;
    }

    @Override
    public void initialize(AsyncCallback<Void> callback) {
        // No setup is needed, so initialisation succeeds at once.
        callback.onSuccess(null);
    }

    @Override
    public void getRecords(final AsyncCallback<List<R>> callback) {
        int length = parentPageFeature.getPageSize();
        // Page numbers start at 1, so page 3 with a page size of 20 gives start 40 and length 20.
        int start = (parentPageFeature.getPageNumber() - 1) * length;
        notifyBusy(true);
        getPage(start, length, parentSortFeature.getSortColumnName(), parentSortFeature.isAscending(),
                new AsyncCallback<List<R>>() {
                    @Override
                    public void onFailure(Throwable caught) {
                        // On failure the count is set to -1 before the error is passed to the
                        // table, and the busy indicator is then switched off.
                        parentPageFeature.setRecordCount(-1);
                        callback.onFailure(caught);
                        notifyBusy(false);
                    }

                    @Override
                    public void onSuccess(List<R> records) {
                        // This only forwards the records; pageLoaded has already switched the busy
                        // indicator off, or does so after this returns.
                        callback.onSuccess(records);
                    }
                });
    }

    @Override
    public boolean isRecordCountEnabled() {
        return true;
    }

    @Override
    public boolean isCheckboxEnabled() {
        return true;
    }

    public void setParentPageFeature(PageFeature parentPageFeature) {
        this.parentPageFeature = parentPageFeature;
    }

    public void setParentSortFeature(SortFeatureImpl<Long, R> parentSortFeature) {
        this.parentSortFeature = parentSortFeature;
    }

    public void setBusyNotifier(IBusyNotifier busyNotifier) {
        this.busyNotifier = busyNotifier;
    }

    /**
     * Without a notifier, both calls do nothing.
     */
    private void notifyBusy(boolean busy) {
        if (busyNotifier != null) {
            if (busy) {
                busyNotifier.startingToBeBusy();
            } else {
                busyNotifier.doneBeingBusy();
            }
        }
    }

    /** Told when the provider starts and ends loading, to show and hide the busy indicator. */
    public interface IBusyNotifier {
        void startingToBeBusy();

        void doneBeingBusy();
    }
}
