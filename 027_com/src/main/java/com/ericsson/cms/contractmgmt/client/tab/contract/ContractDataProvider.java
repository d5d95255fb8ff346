package com.ericsson.cms.contractmgmt.client.tab.contract;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.ContractSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * The contracts of the contract list, a page at a time in the order of the parent table's sort
 * column (the column names are the contract's properties the server sorts by).
 */
public class ContractDataProvider implements DataProvider<Long, UiContractRecord> {

    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    private final IContractManagerServiceAsync service = GWT.create(IContractManagerService.class);
    private final List<Column<?, UiContractRecord>> columns = new ArrayList<Column<?, UiContractRecord>>();
    private final List<Column<?, UiContractRecord>> sortColumns = new ArrayList<Column<?, UiContractRecord>>();
    private final ColumnBase<String, UiContractRecord> nameColumn;
    private PageFeature parentPageFeature;
    private SortFeatureImpl<Long, UiContractRecord> parentSortFeature;
    private IBusyNotifier busyNotifier;

    public ContractDataProvider(ContractListPanel listPanel) {
        nameColumn = new ColumnBase<String, UiContractRecord>("name", constants.contractNameColumn()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                return new LabelStringView(record.getContract().getName());
            }
        };
        columns.add(nameColumn);
        sortColumns.add(nameColumn);
        columns.add(new ColumnBase<String, UiContractRecord>("copyrightHolder", constants.contractCopyrightHolder()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                UiContract contract = record.getContract();
                return new LabelStringView(contract.getCopyrightHolder() == null ? "" : contract.getCopyrightHolder().getName());
            }
        });
        ColumnBase<String, UiContractRecord> effective = new ColumnBase<String, UiContractRecord>("effectiveDate",
                constants.contractEffectiveDate()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                return new LabelStringView(record.getContract().getEffectiveDate());
            }
        };
        columns.add(effective);
        sortColumns.add(effective);
        ColumnBase<String, UiContractRecord> expiry = new ColumnBase<String, UiContractRecord>("expiryDate",
                constants.contractExpiryDate()) {
            @Override
            public View<String> getView(UiContractRecord record) {
                return new LabelStringView(record.getContract().getExpiryDate());
            }
        };
        columns.add(expiry);
        sortColumns.add(expiry);
    }

    public ColumnBase<String, UiContractRecord> getDefaultSortColumn() {
        return nameColumn;
    }

    public List<Column<?, UiContractRecord>> getSortColumns() {
        return sortColumns;
    }

    @Override
    public List<Column<?, UiContractRecord>> getColumns() {
        return columns;
    }

    @Override
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void getRecords(final AsyncCallback<List<UiContractRecord>> callback) {
        int length = parentPageFeature.getPageSize();
        int start = (parentPageFeature.getPageNumber() - 1) * length;
        notifyBusy(true);
        service.getContractList(start, length, parentSortFeature.getSortColumnName(), parentSortFeature.isAscending(),
                new NeptuneAsyncCallback<ContractSearchResult>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        parentPageFeature.setRecordCount(-1);
                        callback.onFailure(caught);
                        notifyBusy(false);
                    }

                    @Override
                    public void onNeptuneSuccess(ContractSearchResult result) {
                        parentPageFeature.setRecordCount(result.getTotalCount());
                        List<UiContractRecord> records = new ArrayList<UiContractRecord>();
                        for (UiContract contract : result.getRecords()) {
                            records.add(new UiContractRecord(contract));
                        }
                        callback.onSuccess(records);
                        notifyBusy(false);
                    }
                });
    }

    @Override
    public void getRecord(Long key, final AsyncCallback<UiContractRecord> callback) {
        service.getContract(key, new NeptuneAsyncCallback<UiContract>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiContract result) {
                callback.onSuccess(new UiContractRecord(result));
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

    public void setParentSortFeature(SortFeatureImpl<Long, UiContractRecord> parentSortFeature) {
        this.parentSortFeature = parentSortFeature;
    }

    public void setBusyNotifier(IBusyNotifier busyNotifier) {
        this.busyNotifier = busyNotifier;
    }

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
