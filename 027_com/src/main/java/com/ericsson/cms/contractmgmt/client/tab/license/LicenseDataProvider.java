package com.ericsson.cms.contractmgmt.client.tab.license;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.LicenseSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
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
 * The licences of the licence list, a page at a time in the order of the parent table's sort
 * column (the column names are the licence's properties the server sorts by).
 */
public class LicenseDataProvider implements DataProvider<Long, UiLicenseRecord> {

    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    private final IContractManagerServiceAsync service = GWT.create(IContractManagerService.class);
    private final List<Column<?, UiLicenseRecord>> columns = new ArrayList<Column<?, UiLicenseRecord>>();
    private final List<Column<?, UiLicenseRecord>> sortColumns = new ArrayList<Column<?, UiLicenseRecord>>();
    private final ColumnBase<String, UiLicenseRecord> nameColumn;
    private PageFeature parentPageFeature;
    private SortFeatureImpl<Long, UiLicenseRecord> parentSortFeature;
    private IBusyNotifier busyNotifier;

    public LicenseDataProvider(LicenseListPanel listPanel) {
        nameColumn = new ColumnBase<String, UiLicenseRecord>("name", constants.licenseNameColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                return new LabelStringView(record.getLicense().getName());
            }
        };
        columns.add(nameColumn);
        sortColumns.add(nameColumn);
        columns.add(new ColumnBase<String, UiLicenseRecord>("deal", constants.licenseDealColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                UiLicense license = record.getLicense();
                return new LabelStringView(license.getDeal() == null ? "" : license.getDeal().getName());
            }
        });
        ColumnBase<String, UiLicenseRecord> effective = new ColumnBase<String, UiLicenseRecord>("effectiveDate",
                constants.licenseEffectiveDateColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                return new LabelStringView(record.getLicense().getEffectiveDate());
            }
        };
        columns.add(effective);
        sortColumns.add(effective);
        ColumnBase<String, UiLicenseRecord> expiry = new ColumnBase<String, UiLicenseRecord>("expiryDate",
                constants.licenseExpiryDateColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                return new LabelStringView(record.getLicense().getExpiryDate());
            }
        };
        columns.add(expiry);
        sortColumns.add(expiry);
    }

    public ColumnBase<String, UiLicenseRecord> getDefaultSortColumn() {
        return nameColumn;
    }

    public List<Column<?, UiLicenseRecord>> getSortColumns() {
        return sortColumns;
    }

    @Override
    public List<Column<?, UiLicenseRecord>> getColumns() {
        return columns;
    }

    @Override
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void getRecords(final AsyncCallback<List<UiLicenseRecord>> callback) {
        int length = parentPageFeature.getPageSize();
        int start = (parentPageFeature.getPageNumber() - 1) * length;
        notifyBusy(true);
        service.getLicenseList(start, length, parentSortFeature.getSortColumnName(), parentSortFeature.isAscending(),
                new NeptuneAsyncCallback<LicenseSearchResult>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        parentPageFeature.setRecordCount(-1);
                        callback.onFailure(caught);
                        notifyBusy(false);
                    }

                    @Override
                    public void onNeptuneSuccess(LicenseSearchResult result) {
                        parentPageFeature.setRecordCount(result.getTotalCount());
                        List<UiLicenseRecord> records = new ArrayList<UiLicenseRecord>();
                        for (UiLicense license : result.getRecords()) {
                            records.add(new UiLicenseRecord(license));
                        }
                        callback.onSuccess(records);
                        notifyBusy(false);
                    }
                });
    }

    @Override
    public void getRecord(Long key, final AsyncCallback<UiLicenseRecord> callback) {
        service.getLicense(key, new NeptuneAsyncCallback<UiLicense>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiLicense result) {
                callback.onSuccess(new UiLicenseRecord(result));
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

    public void setParentSortFeature(SortFeatureImpl<Long, UiLicenseRecord> parentSortFeature) {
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
