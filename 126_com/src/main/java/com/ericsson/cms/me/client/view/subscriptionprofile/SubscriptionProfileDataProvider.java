/*
 * Supplies a table widget with subscription profile rows fetched from the management service over
 * GWT RPC, wrapping each profile in a UiSubscriptionProfileRecord keyed by the profile's Long key.
 * The constructor builds three text columns (key, name, plugin name), and each one renders its
 * cell as a label read from the record's wrapped profile. getRecord and getRecords call the busy
 * notifier before their asynchronous request and again after passing the result or failure to the
 * caller's callback, so a busy indicator surrounds each server round trip. The notifier is
 * optional; while none is set, both notifications are skipped.
 */
package com.ericsson.cms.me.client.view.subscriptionprofile;

import com.ericsson.cms.me.client.i18n.MEConstants;
import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.client.rpc.IMEManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionProfileDataProvider implements DataProvider<Long, UiSubscriptionProfileRecord> {

    /**
     * Holds the columns in the order the constructor adds them: key, then name, then plugin name.
     */
    private final List<Column<?, UiSubscriptionProfileRecord>> columns;
    private final ColumnBase<String, UiSubscriptionProfileRecord> idColumn;
    private final ColumnBase<String, UiSubscriptionProfileRecord> nameColumn;
    private final ColumnBase<String, UiSubscriptionProfileRecord> pluginNameColumn;
            
    /**
     * Identifiers given to the three columns, each paired with a localized header from the
     * constants.
     */
    private static String ID_COLUMN = "id";
    private static String NAME_COLUMN = "name";
    private static String PLUGIN_NAME_COLUMN = "pluginName";
    
    /**
     * Null until setBusyNotifier is called; notifyBusyStart and notifyBusyFinish check for null,
     * so the provider also works without a notifier.
     */
    private IBusyNotifier busyNotifier;
    private MEConstants constants = GWT.create(MEConstants.class);
    /**
     * GWT.create returns the generated async proxy for the RPC interface, so each call returns at
     * once and reports its outcome later through a callback.
     */
    private IMEManagerServiceAsync subscriptionProfileService = GWT.create(IMEManagerService.class);


    /**
     * Builds the columns once; getColumns hands back this same list on every call.
     */
    public SubscriptionProfileDataProvider(SubscriptionProfileListPanel listsPanel) {
        this.columns = new ArrayList<Column<?, UiSubscriptionProfileRecord>>();

        idColumn = new ColumnBase<String, UiSubscriptionProfileRecord>(ID_COLUMN, constants.profileId()) {

            @Override
            public View<String> getView(UiSubscriptionProfileRecord record) {
                // String concatenation turns the Long key into the label text.
                return new LabelStringView(record.getSubscriptionProfile().getKey() + "");
            }
        };
        // All three columns share this same text cell style.
        idColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(idColumn);

        nameColumn = new ColumnBase<String, UiSubscriptionProfileRecord>(NAME_COLUMN, constants.profileName()) {

            @Override
            public View<String> getView(UiSubscriptionProfileRecord record) {
                return new LabelStringView(record.getSubscriptionProfile().getName());
            }
        };
        nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(nameColumn);

        pluginNameColumn = new ColumnBase<String, UiSubscriptionProfileRecord>(PLUGIN_NAME_COLUMN, constants.pluginName()) {

            @Override
            public View<String> getView(UiSubscriptionProfileRecord record) {
                return new LabelStringView(record.getSubscriptionProfile().getPluginName());
            }
        };
        pluginNameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
        columns.add(pluginNameColumn);

    }

    public List<Column<?, UiSubscriptionProfileRecord>> getColumns() {
        return columns;
    }

    @Override
    public void getRecord(Long key, final AsyncCallback<UiSubscriptionProfileRecord> callback) {
        notifyBusyStart();
        subscriptionProfileService.getSubscriptionProfile(key, new NeptuneAsyncCallback<UiSubscriptionProfile>() {

            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
                notifyBusyFinish();
            }

            @Override
            public void onNeptuneSuccess(UiSubscriptionProfile result) {
                // Built with the no-argument constructor plus setter, which wraps the profile the
                // same way the one-argument constructor in getRecords does.
                UiSubscriptionProfileRecord record = new UiSubscriptionProfileRecord();
                record.setSubscriptionProfile(result);

                callback.onSuccess(record);
                notifyBusyFinish();
            }
        });
    }

    /**
     * Loads every profile in a single request and turns the search result into records.
     */
    public void getRecords(final AsyncCallback<List<UiSubscriptionProfileRecord>> callback) {
        notifyBusyStart();
        subscriptionProfileService.getSubscriptionProfileList(new NeptuneAsyncCallback<SubscriptionProfileSearchResult>() {

            public void onNeptuneFailure(Throwable caught) {
                callback.onFailure(caught);
                notifyBusyFinish();
            }

            @Override
            public void onNeptuneSuccess(SubscriptionProfileSearchResult result) {

                List<UiSubscriptionProfileRecord> recordList = new ArrayList<UiSubscriptionProfileRecord>();

                // One record per profile, in the order the server listed them; an empty server
                // list gives an empty record list to onSuccess.
                for (UiSubscriptionProfile profile : result.getUiSubscriptionProfileList()) {
                    UiSubscriptionProfileRecord record = new UiSubscriptionProfileRecord(profile);
                    recordList.add(record);
                }

                callback.onSuccess(recordList);
                notifyBusyFinish();
            }
        });
    }

    /**
     * Nothing has to be loaded up front, so initialization reports success synchronously with a
     * null value.
     */
    public void initialize(AsyncCallback<Void> callback) {
        callback.onSuccess(null);
    }

    /**
     * Returns a fixed true, so record counting is enabled wherever this provider is used.
     */
    public boolean isRecordCountEnabled() {
        return true;
    }

    /**
     * Returns a fixed true, so row checkboxes are enabled wherever this provider is used.
     */
    public boolean isCheckboxEnabled() {
        return true;
    }

    /**
     * Allows the container to provide a busy notifier that will be informed if
     * it should show a busy indicator
     *
     * @param busyNotifier to tell the caller that we are busy
     *
     */
    public void setBusyNotifier(IBusyNotifier busyNotifier) {
        this.busyNotifier = busyNotifier;
    }

    /**
     * Allows the container to provide a busy notifier that will be informed if
     * it should show a busy indicator
     *
     */
    public interface IBusyNotifier {

        /**
         * This is called when the provider is starting to do server calls and
         * the ui should be marked busy to prevent user interaction
         *
         */
        void startingToBeBusy();

        /**
         * This is called when the provider is done and the ui should be marked
         * as not busy
         *
         */
        void doneBeingBusy();
    }

    /**
     * Guarded on null so that calls do nothing when no notifier has been set.
     */
    private void notifyBusyStart() {
        if (busyNotifier != null) {
            busyNotifier.startingToBeBusy();
        }
    }

    private void notifyBusyFinish() {
        if (busyNotifier != null) {
            busyNotifier.doneBeingBusy();
        }
    }

}
