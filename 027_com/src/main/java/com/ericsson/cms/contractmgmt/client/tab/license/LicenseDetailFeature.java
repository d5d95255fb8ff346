/*
 * Connects a license table to server calls for deleting, creating, viewing and saving license
 * records, and decides which table controls appear based on the user's authorizations. Every
 * method reports through the shared parent panel, which owns the busy indicator, the message
 * panels and the license table. Each server call shows the busy indicator first and hides it in
 * its success and failure handlers. Records are keyed by Long through the serializer passed to the
 * superclass.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.model.UiLicenseDetails;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.UiLongKeySerializer;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.List;

public class LicenseDetailFeature extends AbstractDetailFeature<Long, UiLicenseRecord> {

    private final LicenseListPanel parentPanel;
    /**
     * Async service proxy obtained through GWT deferred binding; every server call in this feature
     * goes through it.
     */
    private final IContractManagerServiceAsync contractManagerService = GWT.create(IContractManagerService.class);
    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    private final ContractComponentMessages messages = GWT.create(ContractComponentMessages.class);

    public LicenseDetailFeature(LicenseListPanel parentPanel) {
        super(new UiLongKeySerializer());
        this.parentPanel = parentPanel;
    }

    @Override
    public void delete(List<UiLicenseRecord> records, final AsyncCallback<Void> callback) {
        // An empty selection only raises an alert and makes no server call.
        if (records.size() > 0) {
            // If the user cancels the confirmation, neither the service nor the callback is
            // invoked.
            if (Window.confirm(messages.deleteLicenseConfirmation())) {
                parentPanel.showBusyIndicator();
                contractManagerService.deleteLicenses(records, new NeptuneAsyncCallback<Void>() {

                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        // The table is reloaded before the error messages are written to the error
                        // panel.
                        parentPanel.getLicenseTable().refresh();
                        parentPanel.getErrorPanel().showMessage(messages.deleteLicenseError());
                        // Validation failures add each server message to the error panel and do
                        // not fail the callback. Any other error is passed on to the callback.
                        if (caught instanceof ValidationException) {
                            ValidationException ve = (ValidationException) caught;
                            for (String message : ve.getValidationMessages()) {
                                parentPanel.getErrorPanel().addMessage(message);
                            }
                        } else {
                            callback.onFailure(caught);
                        }
                        // Runs on both failure branches, so the indicator never stays visible
                        // after a failed delete.
                        parentPanel.hideBusyIndicator();
                    }

                    @Override
                    public void onNeptuneSuccess(Void result) {
                        parentPanel.getSuccessPanel().showMessage(messages.deleteLicenseSucceeded());
                        // The callback is told of success only after the success message is shown.
                        callback.onSuccess(null);
                        parentPanel.hideBusyIndicator();
                    }
                });
            }
        } else {
            Window.alert(messages.noLicenseSelected());
        }
    }

    @Override
    public void getNew(final AsyncCallback<UiLicenseRecord> callback) {
        parentPanel.clearMessages();
        parentPanel.showBusyIndicator();
        // A new record needs the server's current list of user-defined fields, so creation is
        // asynchronous too.
        contractManagerService.getLicenseUserDefinedFields(new NeptuneAsyncCallback<List<UiUserDefinedField>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
                parentPanel.hideBusyIndicator();
            }

            @Override
            public void onNeptuneSuccess(List<UiUserDefinedField> result) {
                UiLicense license = new UiLicense();
                license.getUserDefinedFields().addAll(result);
                // Runs only after the fetched fields are attached to the license.
                license.resetDefaultValues();

                // The new license starts with exactly one details entry built from the license
                // itself.
                UiLicenseDetails defaultLicenseDetails = new UiLicenseDetails(license);
                license.getLicenseDetailsList().add(defaultLicenseDetails);
                callback.onSuccess(new UiLicenseRecord(license));
                parentPanel.hideBusyIndicator();
            }
        });
    }

    @Override
    public DetailView<Long, UiLicenseRecord> getView(UiLicenseRecord record, DetailViewCallback<Long, UiLicenseRecord> callback) {
        // Messages left over from earlier actions are cleared before the detail view opens.
        parentPanel.clearMessages();
        LicenseDetailView view = new LicenseDetailView(parentPanel, record, callback);
        return view;
    }

    @Override
    public boolean hasDetailLink(Column<?, UiLicenseRecord> column) {
        // Only the column whose display name matches the license-name constant gets a link, and
        // only when the user holds ContractManager_View. Any other column, or a user without that
        // right, gets false.
        if (column.getDisplayName().equals(constants.licenseNameColumn()) && ClientAuthorizationManager.isAuthorized("ContractManager_View")) {
            return true;
        }
        return false;
    }

    @Override
    public void save(UiLicenseRecord record, final AsyncCallback<Void> callback) {
        parentPanel.showBusyIndicator();
        // Unlike the failure path, success does not notify the callback. It leaves the detail view
        // through browser history instead.
        contractManagerService.saveLicense(record, new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
                parentPanel.hideBusyIndicator();
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                // The indicator is hidden before navigating back, so the previous view does not
                // show it.
                parentPanel.hideBusyIndicator();
                History.back();
            }
        });
    }

    @Override
    public boolean showCreateButton() {
        // The create button is shown only to users holding ContractManager_Create. The delete
        // button below follows the same pattern with ContractManager_Delete.
        return ClientAuthorizationManager.isAuthorized("ContractManager_Create");
    }

    @Override
    public boolean showDeleteButton() {
        return ClientAuthorizationManager.isAuthorized("ContractManager_Delete");
    }
}
