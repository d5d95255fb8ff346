/*
 * Builds the deal tab: a success message panel, an error message panel and, below them, a
 * one-column table of deal names. The table's data provider has no setup step, so initialize
 * reports success at once. getRecords fetches the deals from the server in a single call and wraps
 * each UiDeal in a UiDealRecord before handing the list to the table. getDealTable exposes the
 * table to callers, and clearMessages resets both message panels.
 */
package com.ericsson.cms.contractmgmt.client.tab.deal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.DealSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The deal tab: its messages and the table of the deals (by name).
 */
public class DealListPanel extends Composite {

    /**
     * Supplies the header text of the name column.
     */
    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    /**
     * GWT.create returns the async proxy of the contract manager service, and getRecords makes its
     * server call through it.
     */
    private final IContractManagerServiceAsync service = GWT.create(IContractManagerService.class);
    private final SuccessPanel successPanel = new SuccessPanel();
    private final ErrorPanel errorPanel = new ErrorPanel();
    /**
     * Rows are keyed by Long; the table is built in the constructor once the container is the
     * composite's widget.
     */
    private final Table<Long, UiDealRecord> table;

    public DealListPanel() {
        VerticalContainer mainContainer = new VerticalContainer();
        // The container becomes this composite's root widget first; the message panels and the
        // table are added to it at the end, once the table exists.
        initWidget(mainContainer);
        table = new Table<Long, UiDealRecord>(new DataProvider<Long, UiDealRecord>() {
            // The table has one fixed column named "name", held in an immutable single-element
            // list, so getColumns returns the same list on every call.
            private final List<Column<?, UiDealRecord>> columns = Collections.<Column<?, UiDealRecord>>singletonList(
                    new ColumnBase<String, UiDealRecord>("name", constants.dealNameColumn()) {
                        @Override
                        public View<String> getView(UiDealRecord record) {
                            return new LabelStringView(record.getDeal().getName());
                        }
                    });

            @Override
            public void initialize(AsyncCallback<Void> callback) {
                // The provider has nothing to prepare, so it completes the callback immediately
                // with a null result.
                callback.onSuccess(null);
            }

            @Override
            public List<Column<?, UiDealRecord>> getColumns() {
                return columns;
            }

            @Override
            public void getRecords(final AsyncCallback<List<UiDealRecord>> callback) {
                // Start 0 and length Integer.MAX_VALUE ask for every deal in one page, sorted on
                // the "name" column, so the table shows the full list with no paging.
                service.getDealsList(0, Integer.MAX_VALUE, "name", true, new NeptuneAsyncCallback<DealSearchResult>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        // A server failure goes straight to the table's callback, and no records
                        // are delivered.
                        callback.onFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(DealSearchResult result) {
                        List<UiDealRecord> records = new ArrayList<UiDealRecord>();
                        // Each deal returned is wrapped in its own record, in the server's order.
                        for (UiDeal deal : result.getRecords()) {
                            records.add(new UiDealRecord(deal));
                        }
                        callback.onSuccess(records);
                    }
                });
            }

            @Override
            public void getRecord(Long key, AsyncCallback<UiDealRecord> callback) {
                callback.onSuccess(null);
            }

            @Override
            public boolean isRecordCountEnabled() {
                // Record counting is turned off, so the result's total count is not used.
                return false;
            }

            @Override
            public boolean isCheckboxEnabled() {
                return false;
            }
        });
        // The order of these calls sets the layout from top to bottom: success messages, then
        // errors, then the table.
        mainContainer.add(successPanel);
        mainContainer.add(errorPanel);
        mainContainer.add(table);
    }

    public Table<Long, UiDealRecord> getDealTable() {
        return table;
    }

    /**
     * Empties both message panels so that messages left from an earlier action are not shown with
     * the next one.
     */
    public void clearMessages() {
        successPanel.reset();
        errorPanel.reset();
    }
}
