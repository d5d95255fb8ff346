package com.ericsson.cms.contractmgmt.client.tab.contract;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.document.DocumentComponentFactory;
import com.ericsson.cms.contractmgmt.client.model.CopyrightHolderSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiContractType;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ContractFormContainer;
import com.ericsson.cms.contractmgmt.client.tab.UiLongKeySerializer;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

/**
 * Detail feature of the contract list: creates, shows, saves and deletes contracts through the
 * contract service, its buttons and links gated by the ContractManager permissions. A contract's
 * form holds its name, copyright holder, type and dates (yyyy-MM-dd), and a saved one its documents.
 */
public class ContractDetailFeature extends AbstractDetailFeature<Long, UiContractRecord> {

    /**
     * The same pattern labels the date fields and formats the creation date set in commit.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private final ContractListPanel parentPanel;
    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    /**
     * GWT.create returns the client proxies for the two RPC services.
     */
    private final IContractManagerServiceAsync service = GWT.create(IContractManagerService.class);
    private final IContractManagerDropDownServiceAsync dropDownService = GWT.create(IContractManagerDropDownService.class);

    public ContractDetailFeature(ContractListPanel parentPanel) {
        super(new UiLongKeySerializer());
        this.parentPanel = parentPanel;
    }

    @Override
    public DetailView<Long, UiContractRecord> getView(UiContractRecord record,
            DetailViewCallback<Long, UiContractRecord> callback) {
        // Panel messages are cleared before each form opens, so earlier results do not show above
        // it.
        parentPanel.clearMessages();
        return new ContractView(record, callback);
    }

    @Override
    public boolean hasDetailLink(Column<?, UiContractRecord> column) {
        // The link is found by header text: only the column labelled contractNameColumn, which is
        // how ContractDataProvider labels its name column, links, and only for users holding
        // ContractManager_View.
        return column.getDisplayName().equals(constants.contractNameColumn())
                && ClientAuthorizationManager.isAuthorized("ContractManager_View");
    }

    @Override
    public void getNew(AsyncCallback<UiContractRecord> callback) {
        parentPanel.clearMessages();
        // A new contract has an empty name, is active and has no key, so its form shows no
        // documents panel.
        UiContract contract = new UiContract();
        contract.setName("");
        contract.setActive(true);
        callback.onSuccess(new UiContractRecord(contract));
    }

    @Override
    public void save(UiContractRecord record, final AsyncCallback<Void> callback) {
        // Whatever Boolean the service returns, a successful call completes the callback with
        // null.
        service.saveContract(record.getContract(), new NeptuneAsyncCallback<Boolean>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(Boolean result) {
                callback.onSuccess(null);
            }
        });
    }

    @Override
    public void delete(List<UiContractRecord> records, final AsyncCallback<Void> callback) {
        // With nothing selected, the user gets an alert and the method returns before the service
        // is called.
        if (records.isEmpty()) {
            Window.alert(constants.onDeleteSelectRecordMessage());
            return;
        }
        // The service takes the contracts themselves, so each record's contract is gathered into
        // one list for a single call.
        List<UiContract> contracts = new ArrayList<UiContract>();
        for (UiContractRecord record : records) {
            contracts.add(record.getContract());
        }
        service.deleteContracts(contracts, new NeptuneAsyncCallback<Boolean>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // A delete failure is shown on the list panel and also passed to the table's
                // callback.
                parentPanel.getErrorPanel().showMessage(caught.getLocalizedMessage());
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(Boolean result) {
                callback.onSuccess(null);
            }
        });
    }

    @Override
    public boolean showCreateButton() {
        // Creating contracts needs the ContractManager_Create permission.
        return ClientAuthorizationManager.isAuthorized("ContractManager_Create");
    }

    @Override
    public boolean showDeleteButton() {
        // Deleting contracts needs the ContractManager_Delete permission.
        return ClientAuthorizationManager.isAuthorized("ContractManager_Delete");
    }

    /** The form of one contract. */
    private class ContractView implements DetailView<Long, UiContractRecord> {

        private final UiContractRecord record;
        private final ContractFormContainer form = new ContractFormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        private final TypedTextBoxWidget<String> name = new TypedTextBoxWidget<String>(new StringConverter());
        /**
         * The list box items carry each holder's key; commit maps the selected key back to a
         * holder object.
         */
        private final TypedListBoxWidget<Long> holder = new TypedListBoxWidget<Long>(new IntegerConverter());
        private final TypedListBoxWidget<Long> type = new TypedListBoxWidget<Long>(new IntegerConverter());
        private final TypedTextBoxWidget<String> effective = new TypedTextBoxWidget<String>(new StringConverter());
        private final TypedTextBoxWidget<String> expiry = new TypedTextBoxWidget<String>(new StringConverter());
        /**
         * The loaded holders are kept so commit can find the full holder object for the selected
         * key.
         */
        private final List<UiCopyrightHolder> holders = new ArrayList<UiCopyrightHolder>();

        ContractView(UiContractRecord record, final DetailViewCallback<Long, UiContractRecord> callback) {
            this.record = record;
            final UiContract contract = record.getContract();
            // The text fields are filled right away from the contract; the list boxes fill later,
            // when their calls return.
            name.setTextValue(contract.getName());
            effective.setTextValue(contract.getEffectiveDate());
            expiry.setTextValue(contract.getExpiryDate());
            form.addRow(constants.contractName(), name, true);
            form.addRow(constants.contractCopyrightHolder(), holder, true);
            form.addRow(constants.contractType(), type, true);
            // The label shows the pattern because the dates are kept as text; commit stores what
            // was typed, trimmed, without parsing it.
            form.addRow(constants.contractEffectiveDate() + " (" + DATE_FORMAT + ")", effective, true);
            form.addRow(constants.contractExpiryDate() + " (" + DATE_FORMAT + ")", expiry, true);
            // Only a contract with a key, meaning one already saved, gets a documents panel, since
            // the panel is built for that key. A null document list is shown as an empty one.
            if (contract.getKey() != null) {
                DocumentComponentFactory documents = new DocumentComponentFactory(contract.getKey(),
                        constants.contractDocuments(), UiDocumentType.CONTRACT, parentPanel.getErrorPanel());
                documents.setDocumentsList(contract.getUiDocumentList() == null ? new ArrayList<UiDocument>()
                        : contract.getUiDocumentList());
                form.addRow(constants.contractDocuments(), documents.getDocumentPanel());
            }
            form.addButton(new ButtonWidget(constants.saveButtonName(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    parentPanel.clearMessages();
                    // An invalid form stays open and the save callback is not called.
                    if (form.validate()) {
                        // Hands this view to the table's save flow, which works from this view and
                        // its record.
                        callback.save(ContractView.this);
                    }
                }
            }));
            form.addButton(new ButtonWidget(constants.cancelButtonName(), new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Cancel hands the view back to the table without touching the contract.
                    callback.cancel(ContractView.this);
                }
            }));
            // Asks for holders from 0 to Integer.MAX_VALUE sorted by name ascending, so all
            // holders come back in one page.
            service.getCopyrightHolderList(0, Integer.MAX_VALUE, "name", true,
                    new NeptuneAsyncCallback<CopyrightHolderSearchResult>() {
                        @Override
                        public void onNeptuneFailure(Throwable caught) {
                            // On failure a fixed message is shown instead of the exception text.
                            // The holder list stays empty, so commit finds no holder to set.
                            parentPanel.getErrorPanel().showMessage(constants.failureGettingCopyrightHolders());
                        }

                        @Override
                        public void onNeptuneSuccess(CopyrightHolderSearchResult result) {
                            // The holders are stored before the list box is filled, so commit can
                            // match any key the box shows.
                            holders.addAll(result.getRecords());
                            for (UiCopyrightHolder h : holders) {
                                holder.addItem(h.getName(), h.getKey());
                            }
                            // The contract's current holder is selected only after the items
                            // exist; a contract with no holder selects nothing.
                            if (contract.getCopyrightHolder() != null) {
                                holder.setValue(contract.getCopyrightHolder().getKey());
                            }
                        }
                    });
            // Contract types are loaded the same way, as key-name pairs filling the type list box.
            dropDownService.getContractTypeKeyNameList(new NeptuneAsyncCallback<List<UiKeyName>>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    parentPanel.getErrorPanel().showMessage(caught.getLocalizedMessage());
                }

                @Override
                public void onNeptuneSuccess(List<UiKeyName> result) {
                    for (UiKeyName t : result) {
                        type.addItem(t.getName(), t.getKey());
                    }
                    if (contract.getType() != null) {
                        // The current type is selected once its items are present.
                        type.setValue(contract.getType().getKey());
                    }
                }
            });
        }

        @Override
        public Widget getWidget() {
            return form;
        }

        @Override
        public String getStyleName() {
            // Returns no extra style for the detail view.
            return null;
        }

        @Override
        public UiContractRecord getRecord() {
            return record;
        }

        @Override
        public void commit() {
            UiContract contract = record.getContract();
            // The name is trimmed, so a name typed with padding is stored without it.
            contract.setName(name.getTextValue().trim());
            // The holder whose key equals the selection is set. If nothing matches, for example
            // because the list never loaded, the contract keeps the holder it had.
            for (UiCopyrightHolder h : holders) {
                if (h.getKey().equals(holder.getValue())) {
                    contract.setCopyrightHolder(h);
                }
            }
            // The type is rebuilt from the selected key alone as a new UiContractType; with no
            // selection it becomes null.
            contract.setType(type.getValue() == null ? null : new UiContractType(type.getValue()));
            contract.setEffectiveDate(effective.getTextValue().trim());
            contract.setExpiryDate(expiry.getTextValue().trim());
            // The creation date is set only once, at the first commit, to the current date in
            // yyyy-MM-dd; later commits keep it.
            if (contract.getCreationDate() == null) {
                contract.setCreationDate(DateTimeFormat.getFormat(DATE_FORMAT).format(new java.util.Date()));
            }
            // Null contact, document and custom field lists are replaced by empty ones before the
            // contract is sent.
            if (contract.getUiContactList() == null) {
                contract.setUiContactList(new ArrayList<UiContact>());
            }
            if (contract.getUiDocumentList() == null) {
                contract.setUiDocumentList(new ArrayList<UiDocument>());
            }
            if (contract.getUserDefinedFieldsValues() == null) {
                contract.setUserDefinedFieldsValues(new ArrayList<UiUserDefinedFieldValue>());
            }
        }

        @Override
        public void revert() {
        }

        @Override
        public void saveFailed(Throwable throwable) {
            // The save error is shown on the list panel's error panel with the exception's
            // localized text.
            parentPanel.getErrorPanel().showMessage(throwable.getLocalizedMessage());
        }

        @Override
        public void release() {
        }
    }
}
