/*
 * Loads the content-provider list for a drop-down table through the drop-down service and turns
 * each provider into a UiContentProviderRecord. getRecords signals busy start before the request,
 * and it signals busy finish before calling the caller's callback, on both success and failure. On
 * success the inherited records list is refilled and then handed to the callback as the same
 * object.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.contentprovider;

import com.ericsson.cms.contractmgmt.client.model.UiContentProvider;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.DropDownDataProvider;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * UiContentProvider data provider.
 */
public class ContentProviderDataProvider extends DropDownDataProvider<UiContentProviderRecord> {

    private IContractManagerDropDownServiceAsync contractManagerDropDownService = GWT
            .create(IContractManagerDropDownService.class);

    @Override
    public void getRecords(final AsyncCallback<List<UiContentProviderRecord>> callback) {
        notifyBusyStart();
        contractManagerDropDownService.getContentProvidersList(new NeptuneAsyncCallback<List<UiContentProvider>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {

                // A failure leaves records as they were after the last successful load.
                notifyBusyFinish();
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<UiContentProvider> result) {
                // Clearing first drops the previous load, so a repeated call that returns three
                // providers gives three records rather than adding to the old ones.
                records.clear();
                for (UiContentProvider uiContentProvider : result) {
                    records.add(new UiContentProviderRecord(uiContentProvider));
                }
                notifyBusyFinish();
                callback.onSuccess(records);
            }
        });
    }

    /**
     * Is checkbox enabled.
     *
     * @return Always returns false.
     */
    @Override
    public boolean isCheckboxEnabled() {
        return false;
    }
}
