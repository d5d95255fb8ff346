/*
 * Serves the contract list a page at a time from the contract service. The constructor registers
 * four columns whose names match the contract properties that the server sorts by. getPage
 * forwards the window (start, length), the sort column name and the direction to getContractList.
 * It hands the total count and that page's contracts, with the caller's callback, to the inherited
 * pageLoaded. toRecord wraps each contract in a UiContractRecord. A single contract is fetched
 * from the server by key, not taken from a loaded page.
 */
package com.ericsson.cms.contractmgmt.client.tab.contract;

import java.util.List;

import com.ericsson.cms.contractmgmt.client.model.ContractSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.tab.PagedListDataProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * The contracts of the contract list, a page at a time in the order of the parent table's sort
 * column (the column names are the contract's properties the server sorts by).
 */
public class ContractDataProvider extends PagedListDataProvider<UiContract, UiContractRecord> {

    public ContractDataProvider(ContractListPanel listPanel) {
        // The column name "name" is also the value passed as sortColumnName when the table sorts
        // by this column.
        addColumn(new ColumnBase<String, UiContractRecord>("name", constants.contractNameColumn()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                return new LabelStringView(record.getContract().getName());
            }
        }, true);
        addColumn(new ColumnBase<String, UiContractRecord>("copyrightHolder", constants.contractCopyrightHolder()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                UiContract model = record.getContract();
                return new LabelStringView(model.getCopyrightHolder() == null ? "" : model.getCopyrightHolder().getName());
            }
        }, false);
        addColumn(new ColumnBase<String, UiContractRecord>("effectiveDate", constants.contractEffectiveDate()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                // Dates are shown exactly as the text stored on the contract, with no parsing or
                // formatting here.
                return new LabelStringView(record.getContract().getEffectiveDate());
            }
        }, true);
        addColumn(new ColumnBase<String, UiContractRecord>("expiryDate", constants.contractExpiryDate()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                return new LabelStringView(record.getContract().getExpiryDate());
            }
        }, true);
    }

    @Override
    protected void getPage(int start, int length, String sortColumnName, boolean ascending,
            final AsyncCallback<List<UiContractRecord>> callback) {
        // For example, the third page of 20 sorted by expiry date descending arrives as start 40,
        // length 20, "expiryDate" and ascending false, assuming start is a zero-based offset.
        service.getContractList(start, length, sortColumnName, ascending, new NeptuneAsyncCallback<ContractSearchResult>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // Service failures go straight to the caller's callback.
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(ContractSearchResult result) {
                // The callback is passed on, so the caller is answered inside pageLoaded rather
                // than here.
                pageLoaded(result.getTotalCount(), result.getRecords(), callback);
            }
        });
    }

    @Override
    protected UiContractRecord toRecord(UiContract model) {
        // Each contract becomes its own record; the record reads its data from the contract it
        // wraps.
        return new UiContractRecord(model);
    }

    @Override
    public void getRecord(Long key, final AsyncCallback<UiContractRecord> callback) {
        // Every lookup is a server round trip, even when the contract is on the current page.
        service.getContract(key, new NeptuneAsyncCallback<UiContract>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiContract result) {
                // The fetched contract is wrapped with toRecord, the same way a page's contracts
                // are.
                callback.onSuccess(toRecord(result));
            }
        });
    }
}
