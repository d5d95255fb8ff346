/*
 * Shows the device list as an editable table with Save and Back buttons, placing all feedback in
 * the parent panel's success and error panels. The constructor creates an empty table and then
 * chains two service calls: the platform list first, which is stored in the table, then the
 * devices for those platforms. Only when the devices arrive are the records set, the columns built
 * and devicesLoaded set. Save sends the table's collapsed records, and saveFailed shows either
 * each validation message or a single error text.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.device;

import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.model.UiPlatform;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldDetailView;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldListPanel;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;

/**
 * View dialog for the device configuration.
 */
public class DeviceMainDetailView extends ConfigurableFieldDetailView {
    private ContractComponentMessages messages = GWT.create(ContractComponentMessages.class);
    private IContractManagerDropDownServiceAsync contractManagerDropDownService =
            GWT.create(IContractManagerDropDownService.class);

    /**
     * Supplies the success and error panels that every message in this view goes to.
     */
    private final ConfigurableFieldListPanel parentPanel;

    /**
     * Becomes true only after the device list has been loaded into the table; the save handler
     * checks it.
     */
    private boolean devicesLoaded = false;

    /**
     * Constructor.
     * @param record record to view
     * @param callback detail view callback
     * @param parentPanel Parent list panel.
     */
    public DeviceMainDetailView(final UiKeyNameRecord record, DetailViewCallback<Long, UiKeyNameRecord> callback,
            final ConfigurableFieldListPanel parentPanel) {
        super(record, callback);

        this.parentPanel = parentPanel;

        // Create the list table.  It will be initially empty.
        final AbstractEditableTable.ClearMessagesCallback cmcallback = new AbstractEditableTable.ClearMessagesCallback() {
            // Passed to the table so it can reset both message panels.
            @Override
            public void clearMessages() {
                parentPanel.getSuccessPanel().reset();
                parentPanel.getErrorPanel().reset();
            }
        };

        // Starts with an empty record list; records and columns are only added once the service
        // calls succeed.
        final DeviceListTable listTable = new DeviceListTable(cmcallback, constants.deviceListHeading());
        mainContainer.add(listTable);

        final BusyIndicator busyIndicator = new BusyIndicator();
        busyIndicator.center();

        // Get the platforms first; the device list is requested for them.
        contractManagerDropDownService.getPlatformList(new NeptuneAsyncCallback<List<UiPlatform>>() {
            @Override
            public void onNeptuneSuccess(List<UiPlatform> result) {
                // If no platform list comes back, the device list is never requested.
                if (result != null) {
                    final List<UiPlatform> platformList = result;
                    // setPlatformList sorts the list in place before storing it, so the same
                    // sorted list is sent to getDeviceList below.
                    listTable.setPlatformList(platformList);
                    // Now get the devices relative to this
                    contractManagerDropDownService.getDeviceList(platformList,
                            new NeptuneAsyncCallback<List<UiDevice>>() {
                        @Override
                        public void onNeptuneSuccess(List<UiDevice> result) {
                            if (result != null) {
                                busyIndicator.hide();
                                // The platform column builds its selection choices from the
                                // platform list when it is created, so the platforms must already
                                // be set before this point.
                                listTable.setRecordList(result);
                                listTable.createTable();
                                // Set last, after the table holds the loaded devices, so that a
                                // save can never send an empty list.
                                devicesLoaded = true;
                            }
                        }
                        @Override
                        public void onNeptuneFailure(Throwable t) {
                            busyIndicator.hide();
                            // The device failure text gets a fixed prefix; the platform failure
                            // below shows the raw message.
                            parentPanel.getErrorPanel().showMessage("Error retrieving devices: " + t.getLocalizedMessage());
                        }
                    });
                }
            }
            @Override
            public void onNeptuneFailure(Throwable t) {
                busyIndicator.hide();
                parentPanel.getErrorPanel().showMessage(t.getLocalizedMessage());
            }
        });

        HorizontalContainer buttonRow = new HorizontalContainer();

        // Save button
        ButtonWidget saveButton = new ButtonWidget(constants.saveButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Until the devices are loaded the table is empty, and saving it would delete them all.
                if (!devicesLoaded) {
                    return;
                }
                // Each save has its own indicator, separate from the loading one.
                final BusyIndicator busyIndicator = new BusyIndicator();
                busyIndicator.center();
                // The collapsed list leaves out rows that are null, have a blank name or have no
                // platform, so those rows are not sent.
                contractManagerDropDownService.saveDeviceList(listTable.getCollapsedRecordList(), new NeptuneAsyncCallback<Void>() {
                    @Override
                    public void onNeptuneSuccess(Void result) {
                        parentPanel.getSuccessPanel().showMessage(messages.saveFieldSucceeded());
                        busyIndicator.hide();
                    }
                    @Override
                    public void onNeptuneFailure(Throwable t) {
                        busyIndicator.hide();
                        // Errors go through saveFailed, which treats validation failures
                        // differently.
                        saveFailed(t);
                    }
                });
            }
        });
        // Replaces the default GWT button style with the page's own button classes.
        saveButton.removeStyleName("gwt-Button");
        saveButton.addStyleName("ebBtn");
        saveButton.addStyleName("ebBtn_color_green");
        saveButton.addStyleName("save_button_icon");
        buttonRow.add(saveButton);

        // Back button
        ButtonWidget backButton = new ButtonWidget(constants.backButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                parentPanel.getErrorPanel().reset();
                parentPanel.getSuccessPanel().reset();
                // Clears both message panels before leaving, so old messages do not remain in the
                // parent panel.
                callback.cancel(DeviceMainDetailView.this);
            }
        });
        backButton.removeStyleName("gwt-Button");
        backButton.addStyleName("ebBtn");
        buttonRow.add(backButton);

        buttonRow.addStyleName("cms_button_container");
        mainContainer.add(buttonRow);
    }

    @Override
    public void saveFailed(Throwable throwable) {
        // A validation failure adds each of its messages to the error panel; two messages, for
        // example, mean two addMessage calls, while any other error replaces the panel content
        // with one message.
        if (throwable instanceof ValidationException) {
            ValidationException ve = (ValidationException) throwable;
            for (String message : ve.getValidationMessages()) {
                parentPanel.getErrorPanel().addMessage(message);
            }
        } else {
            parentPanel.getErrorPanel().showMessage(throwable.getLocalizedMessage());
        }
    }
}
