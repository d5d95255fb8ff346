/*
 * Supplies one page of device rows at a time to a paged, sortable list, with a single read-only
 * platform column added to the inherited columns. getRecords takes the page size and 1-based page
 * number from the parent page feature and the sort column and direction from the parent sort
 * feature, then asks the drop-down service for that slice. On a reply it updates the record count,
 * rebuilds the shared records list and hands that list to the caller's callback. Busy notification
 * starts before the request and finishes on both success and failure.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.device;

import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiDevices;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.DropDownDataProvider;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.List;

/**
 * Data provider for the paged device list.
 */
public class DeviceDataProvider extends DropDownDataProvider<UiDeviceRecord> {
    private IContractManagerDropDownServiceAsync contractManagerDropDownService =
            GWT.create(IContractManagerDropDownService.class);

    /**
     * Each cell is a label with the name of the platform of the record's device.
     */
    private final ColumnBase<String, UiDeviceRecord> platformColumn =
            new ColumnBase<String, UiDeviceRecord>(PLATFORM_COLUMN, constants.configurationPlatformColumn()) {
                @Override
                public View<String> getView(UiDeviceRecord record) {
                    return new LabelStringView(record.getDevice().getPlatform().getName());
                }
            };
    /**
     * Being static, this is set when the class loads, before any instance field is built, so the
     * column above gets "platform" even though it is declared earlier.
     */
    private static String PLATFORM_COLUMN = "platform";

    /**
     * Constructor.
     */
    public DeviceDataProvider() {
        platformColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        // Adds the platform column to the inherited column list.
        columns.add(platformColumn);
    }

    public void getRecords(final AsyncCallback<List<UiDeviceRecord>> callback) {
        notifyBusyStart();

        int length = getParentPageFeature().getPageSize();
        // Converts the 1-based page number to a row offset; with a page size of 25 and page 3,
        // start is (3 - 1) * 25 = 50.
        int start = (getParentPageFeature().getPageNumber() - 1) * length;

        contractManagerDropDownService.getDevices(start, length, getParentSortFeature().getSortColumnName(),
                getParentSortFeature().isAscending(), new NeptuneAsyncCallback<UiDevices>() {
                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        // Ends the busy state before passing the error on, so the indicator does
                        // not stay up after a failed request.
                        getParentPageFeature().setRecordCount(-1);
                        notifyBusyFinish();
                        callback.onFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(UiDevices result) {
                        // The server's total count, not the page length, is what the page feature
                        // uses for paging.
                        getParentPageFeature().setRecordCount(result.getTotalCount());

                        // The same records list is cleared and refilled, so it only ever holds the
                        // current page and is the object given to the callback.
                        records.clear();
                        for (UiDevice device : result.getDevices()) {
                            records.add(new UiDeviceRecord(device));
                        }

                        notifyBusyFinish();
                        callback.onSuccess(records);
                    }
                });
    }
}
