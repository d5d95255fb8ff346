/*
 * Feeds the licence list table with four columns (name, deal, effective date, expiry date) and
 * loads licences from the server one page at a time. PagedListDataProvider calls getPage with a
 * start index, a page length, the sort column's name and the direction. getPage passes these
 * unchanged to getLicenseList and hands the result's total count and records to pageLoaded.
 * getRecord fetches a single licence by key, and it and toRecord wrap each UiLicense in a
 * UiLicenseRecord in the same way.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import java.util.List;

import com.ericsson.cms.contractmgmt.client.model.LicenseSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.tab.PagedListDataProvider;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * The licences of the licence list, a page at a time in the order of the parent table's sort
 * column (the column names are the licence's properties the server sorts by).
 */
public class LicenseDataProvider extends PagedListDataProvider<UiLicense, UiLicenseRecord> {

    public LicenseDataProvider(LicenseListPanel listPanel) {
        // Each column's name, such as "effectiveDate", is the name that reaches getPage as
        // sortColumnName when that column sets the sort order.
        addColumn(new ColumnBase<String, UiLicenseRecord>("name", constants.licenseNameColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                return new LabelStringView(record.getLicense().getName());
            }
        }, true);
        addColumn(new ColumnBase<String, UiLicenseRecord>("deal", constants.licenseDealColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                UiLicense model = record.getLicense();
                // A licence with no deal shows an empty cell instead of failing on the null deal.
                return new LabelStringView(model.getDeal() == null ? "" : model.getDeal().getName());
            }
        }, false);
        addColumn(new ColumnBase<String, UiLicenseRecord>("effectiveDate", constants.licenseEffectiveDateColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                // The date is shown exactly as the licence stores it, with no parsing or
                // formatting.
                return new LabelStringView(record.getLicense().getEffectiveDate());
            }
        }, true);
        addColumn(new ColumnBase<String, UiLicenseRecord>("expiryDate", constants.licenseExpiryDateColumn()) {
            @Override
            public View<String> getView(UiLicenseRecord record) {
                return new LabelStringView(record.getLicense().getExpiryDate());
            }
        }, true);
    }

    @Override
    protected void getPage(int start, int length, String sortColumnName, boolean ascending,
            final AsyncCallback<List<UiLicenseRecord>> callback) {
        // Start, length, sort column and direction go to the server unchanged, so the server does
        // the paging and sorting.
        service.getLicenseList(start, length, sortColumnName, ascending, new NeptuneAsyncCallback<LicenseSearchResult>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // A failed request is passed on to the table's callback, and pageLoaded is not
                // called.
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(LicenseSearchResult result) {
                // pageLoaded gets the server's total count together with the records of this page
                // only.
                pageLoaded(result.getTotalCount(), result.getRecords(), callback);
            }
        });
    }

    @Override
    protected UiLicenseRecord toRecord(UiLicense model) {
        // Wraps one licence in a table record, one record per licence.
        return new UiLicenseRecord(model);
    }

    @Override
    public void getRecord(Long key, final AsyncCallback<UiLicenseRecord> callback) {
        // Fetches the licence with this key from the server rather than from the rows already
        // loaded.
        service.getLicense(key, new NeptuneAsyncCallback<UiLicense>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(UiLicense result) {
                // The fetched licence is wrapped by toRecord, just as the list rows are.
                callback.onSuccess(toRecord(result));
            }
        });
    }
}
