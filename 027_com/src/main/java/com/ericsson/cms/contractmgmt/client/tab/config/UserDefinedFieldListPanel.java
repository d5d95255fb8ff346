/*
 * Table of the user-defined fields of one screen. The table's data provider fetches that screen's
 * fields from the contract service, and its detail feature opens a detail view per row and
 * creates, saves and deletes fields through the same service. The screen name given to the
 * constructor is passed to every fetch and set on every new field. The table is loaded the first
 * time the panel is selected, and messages are cleared whenever it is deselected or a detail view
 * opens. The success and error panels are exposed so the detail view can report results.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.ericsson.cms.contractmgmt.client.tab.UiLongKeySerializer;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The user-defined fields of one screen (CONTRACT, LICENSE...): their table in field order, whose
 * rows open the field's detail view; fields are created, saved and deleted through the contract
 * service.
 */
public class UserDefinedFieldListPanel extends Composite implements IConfigTabPanel {

    private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    private final IContractManagerServiceAsync service = GWT.create(IContractManagerService.class);
    private final SuccessPanel successPanel = new SuccessPanel();
    private final ErrorPanel errorPanel = new ErrorPanel();
    /**
     * Keys are Long and rows are records wrapping UiUserDefinedField. The table gets its rows from
     * FieldDataProvider and its detail, create, save and delete actions from FieldDetailFeature.
     */
    private final Table<Long, UiUserDefinedFieldRecord> table;
    /**
     * Screen name passed to every field fetch and set on every new field.
     */
    private final String screen;

    public UserDefinedFieldListPanel(String screen) {
        this.screen = screen;
        VerticalContainer mainContainer = new VerticalContainer();
        initWidget(mainContainer);
        // The inner provider and feature read screen, service and constants from this panel, so
        // those fields must be set before the table is built.
        table = new Table<Long, UiUserDefinedFieldRecord>(new FieldDataProvider());
        table.addDetailFeature(new FieldDetailFeature());
        mainContainer.add(successPanel);
        mainContainer.add(errorPanel);
        mainContainer.add(table);
    }

    public SuccessPanel getSuccessPanel() {
        return successPanel;
    }

    public ErrorPanel getErrorPanel() {
        return errorPanel;
    }

    /**
     * Called on deselection and before a detail view opens, so messages from one action never
     * linger into the next.
     */
    public void clearMessages() {
        successPanel.reset();
        errorPanel.reset();
    }

    @Override
    public void setSelected(boolean selected) {
        // The table is initialised only on its first selection. An initialisation failure shows
        // its message on the error panel.
        if (selected && !table.isInitialized()) {
            table.initialize(new NeptuneAsyncCallback<Void>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    errorPanel.showMessage(caught.getLocalizedMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                }
            });
        } else if (!selected) {
            // When the panel is deselected, its messages are cleared; the table and its rows are
            // kept.
            clearMessages();
        }
    }

    private class FieldDataProvider implements DataProvider<Long, UiUserDefinedFieldRecord> {

        /**
         * A single column keyed "label" shows each field's label. singletonList makes the column
         * list fixed.
         */
        private final List<Column<?, UiUserDefinedFieldRecord>> columns = Collections
                .<Column<?, UiUserDefinedFieldRecord>>singletonList(new ColumnBase<String, UiUserDefinedFieldRecord>(
                        "label", constants.configurationNameColumn()) {
                    @Override
                    public View<String> getView(UiUserDefinedFieldRecord record) {
                        return new LabelStringView(record.getUserDefinedField().getLabel());
                    }
                });

        @Override
        public void initialize(AsyncCallback<Void> callback) {
            // Nothing to prepare, so initialisation succeeds at once.
            callback.onSuccess(null);
        }

        @Override
        public List<Column<?, UiUserDefinedFieldRecord>> getColumns() {
            return columns;
        }

        @Override
        public void getRecords(final AsyncCallback<List<UiUserDefinedFieldRecord>> callback) {
            // Fetches every field of this screen in one call; there is no paging. The records keep
            // the order in which the service returns the fields.
            service.getUserDefinedFields(screen, new NeptuneAsyncCallback<List<UiUserDefinedField>>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    // A service failure goes straight to the table's callback.
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(List<UiUserDefinedField> result) {
                    List<UiUserDefinedFieldRecord> records = new ArrayList<UiUserDefinedFieldRecord>();
                    for (UiUserDefinedField field : result) {
                        records.add(new UiUserDefinedFieldRecord(field));
                    }
                    callback.onSuccess(records);
                }
            });
        }

        @Override
        public void getRecord(Long key, AsyncCallback<UiUserDefinedFieldRecord> callback) {
            // Single-record lookup returns null.
            callback.onSuccess(null);
        }

        @Override
        public boolean isRecordCountEnabled() {
            // The record count is switched off, and the checkbox column that lets rows be picked
            // for deletion is switched on.
            return false;
        }

        @Override
        public boolean isCheckboxEnabled() {
            return true;
        }
    }

    /**
     * Links every column to the field's detail view and maps create, save and delete onto the
     * contract service. Keys are serialised with UiLongKeySerializer.
     */
    private class FieldDetailFeature extends AbstractDetailFeature<Long, UiUserDefinedFieldRecord> {

        FieldDetailFeature() {
            super(new UiLongKeySerializer());
        }

        @Override
        public DetailView<Long, UiUserDefinedFieldRecord> getView(UiUserDefinedFieldRecord record,
                DetailViewCallback<Long, UiUserDefinedFieldRecord> callback) {
            // Old messages are cleared before the view opens. The view receives this panel, which
            // gives it the success and error panels.
            clearMessages();
            return new UserDefinedFieldDetailView(UserDefinedFieldListPanel.this, record, callback);
        }

        @Override
        public boolean hasDetailLink(Column<?, UiUserDefinedFieldRecord> column) {
            return true;
        }

        @Override
        public void getNew(AsyncCallback<UiUserDefinedFieldRecord> callback) {
            // A new field is an empty UiUserDefinedField tied to this panel's screen. It is not
            // sent to the service until it is saved.
            UiUserDefinedField field = new UiUserDefinedField();
            field.setScreenName(screen);
            callback.onSuccess(new UiUserDefinedFieldRecord(field));
        }

        @Override
        public void save(UiUserDefinedFieldRecord record, AsyncCallback<Void> callback) {
            // The table's callback is handed to the service unchanged, so the table sees the
            // service's own success or failure.
            service.saveUserDefinedField(record.getUserDefinedField(), callback);
        }

        @Override
        public void delete(List<UiUserDefinedFieldRecord> records, AsyncCallback<Void> callback) {
            // Every selected record is unwrapped, and all the fields go to the service in one
            // delete call.
            List<UiUserDefinedField> fields = new ArrayList<UiUserDefinedField>();
            for (UiUserDefinedFieldRecord record : records) {
                fields.add(record.getUserDefinedField());
            }
            service.deleteUserDefinedFields(fields, callback);
        }

        @Override
        public boolean showCreateButton() {
            // The create and delete buttons appear only when the user holds the
            // ContractManager_Create or ContractManager_Delete permission.
            return ClientAuthorizationManager.isAuthorized("ContractManager_Create");
        }

        @Override
        public boolean showDeleteButton() {
            return ClientAuthorizationManager.isAuthorized("ContractManager_Delete");
        }
    }
}
