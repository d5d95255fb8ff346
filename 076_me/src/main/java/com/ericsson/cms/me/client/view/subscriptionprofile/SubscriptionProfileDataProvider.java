/*
 * Supplies the subscription profile table with three label columns (key, name and plugin name) and
 * loads rows through the asynchronous manager service. getRecord fetches one profile and wraps it
 * in a record; getRecords fetches the whole list, wraps each profile and sorts the records by key
 * before handing them over. Each remote call signals the optional busy notifier as it starts and
 * again after the caller's callback has run, on success and on failure alike.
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
import java.util.Collections;
import java.util.List;

public class SubscriptionProfileDataProvider implements DataProvider<Long, UiSubscriptionProfileRecord> {


	
	private final List<Column<?, UiSubscriptionProfileRecord>> columns;
	private final ColumnBase<String, UiSubscriptionProfileRecord> idColumn;
	private final ColumnBase<String, UiSubscriptionProfileRecord> nameColumn;
	private final ColumnBase<String, UiSubscriptionProfileRecord> pluginNameColumn;

	/**
	 * Column identifiers passed to each column; headers come from the localized constants.
	 */
	private static String ID_COLUMN = "id";
	private static String NAME_COLUMN = "name";
	private static String PLUGIN_NAME_COLUMN = "pluginName";

	/**
	 * Optional; when null, the busy start and finish signals are simply skipped.
	 */
	private IBusyNotifier busyNotifier;
	private MEConstants constants = (MEConstants) GWT.create(MEConstants.class);
	private IMEManagerServiceAsync subscriptionProfileService = (IMEManagerServiceAsync) GWT
			.create(IMEManagerService.class);

	public SubscriptionProfileDataProvider(final SubscriptionProfileListPanel listsPanel) {
		// Prepare columns listing
		columns = new ArrayList<Column<?, UiSubscriptionProfileRecord>>();
		// Profile id
		idColumn = new ColumnBase<String, UiSubscriptionProfileRecord>(ID_COLUMN, constants.profileId()) {
			@Override
			public View<String> getView(final UiSubscriptionProfileRecord record) {
				// Appending an empty string turns the Long key into text, so a key of 12 shows as
				// 12.
				return new LabelStringView(record.getSubscriptionProfile().getKey() + "");
			}
		};
		idColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(idColumn);
		// profile name
		nameColumn = new ColumnBase<String, UiSubscriptionProfileRecord>(NAME_COLUMN, constants.profileName()) {
			@Override
			public View<String> getView(final UiSubscriptionProfileRecord record) {
				return new LabelStringView(record.getSubscriptionProfile().getName());
			}
		};
		nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(nameColumn);
		// plugin name
		pluginNameColumn = new ColumnBase<String, UiSubscriptionProfileRecord>(PLUGIN_NAME_COLUMN,
				constants.pluginName()) {
			@Override
			public View<String> getView(final UiSubscriptionProfileRecord record) {
				return new LabelStringView(record.getSubscriptionProfile().getPluginName());
			}
		};
		pluginNameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(pluginNameColumn);

	}

	/**
	 * Return list of columns for the table
	 * 
	 * @return the table columns
	 */
	public List<Column<?, UiSubscriptionProfileRecord>> getColumns() {
		return columns;
	}

	/**
	 * Get a row record
	 * 
	 * @param key
	 * @param callback
	 */
	@Override
	public void getRecord(final Long key, final AsyncCallback<UiSubscriptionProfileRecord> callback) {
		// Matched by notifyBusyFinish in both callback branches, so start and finish signals stay
		// paired for each request.
		notifyBusyStart();
		subscriptionProfileService.getSubscriptionProfile(key, new NeptuneAsyncCallback<UiSubscriptionProfile>() {

			public void onNeptuneFailure(final Throwable caught) {
				callback.onFailure(caught);
				// The caller's callback runs before the busy signal ends.
				notifyBusyFinish();
			}

			@Override
			public void onNeptuneSuccess(final UiSubscriptionProfile result) {
				// The service returns a bare profile, so it is wrapped in a record for the table.
				final UiSubscriptionProfileRecord record = new UiSubscriptionProfileRecord();
				record.setSubscriptionProfile(result);
				callback.onSuccess(record);
				notifyBusyFinish();
			}
		});
	}

	/**
	 * Get all list of rows, sorted by key
	 */
	public void getRecords(final AsyncCallback<List<UiSubscriptionProfileRecord>> callback) {
		notifyBusyStart();
		subscriptionProfileService
				.getSubscriptionProfileList(new NeptuneAsyncCallback<SubscriptionProfileSearchResult>() {
					public void onNeptuneFailure(final Throwable caught) {
						callback.onFailure(caught);
						notifyBusyFinish();
					}

					@Override
					public void onNeptuneSuccess(final SubscriptionProfileSearchResult result) {
						final List<UiSubscriptionProfileRecord> recordList = new ArrayList<UiSubscriptionProfileRecord>();
						for (final UiSubscriptionProfile profile : result.getUiSubscriptionProfileList()) {
							final UiSubscriptionProfileRecord record = new UiSubscriptionProfileRecord(profile);
							recordList.add(record);
						}
						// Uses the record's compareTo, so keys 3, 1, 2 come back as 1, 2, 3.
						Collections.sort(recordList);
						callback.onSuccess(recordList);
						notifyBusyFinish();
					}
				});
	}

	/**
	 * Initialize - not necessary here
	 */
	public void initialize(final AsyncCallback<Void> callback) {
		// Nothing to prepare, so the callback succeeds at once.
		callback.onSuccess(null);
	}

	/**
	 * Do not enable record count
	 */
	public boolean isRecordCountEnabled() {
		// The table does not ask for a record count.
		return false;
	}

	/**
	 * enable checkbox
	 */
	public boolean isCheckboxEnabled() {
		// Rows show a selection checkbox.
		return true;
	}

	public void setBusyNotifier(final IBusyNotifier busyNotifier) {
		this.busyNotifier = busyNotifier;
	}

	/**
	 * Notify busy
	 */
	private void notifyBusyStart() {
		if (busyNotifier != null) {
			busyNotifier.startingToBeBusy();
		}
	}

	/**
	 * Notify not busy
	 */
	private void notifyBusyFinish() {
		if (busyNotifier != null) {
			busyNotifier.doneBeingBusy();
		}
	}

	/**
	 * Receives the start and finish signals that bracket each remote request.
	 */
	public interface IBusyNotifier {
		void startingToBeBusy();

		void doneBeingBusy();
	}
}
