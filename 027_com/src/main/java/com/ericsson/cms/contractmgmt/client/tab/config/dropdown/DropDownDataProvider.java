/*
 * Base data provider for a drop-down list table. It holds the column list, which starts with a
 * name column that subclasses append to, and the records list that subclasses fill. Single-record
 * lookups are answered from that list with no server call. The owning panel injects the page and
 * sort features it creates and a busy notifier; subclasses reach the features through the getters
 * and call notifyBusyStart and notifyBusyFinish around their loads. All three stay null until set,
 * and until then the busy calls do nothing.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * The rows of a drop-down list table (currencies, devices, content providers...): a name column,
 * to which a subclass adds its own, and the records it loads in getRecords.
 */
public abstract class DropDownDataProvider<R extends UiKeyNameRecord> implements DataProvider<Long, R> {

	private static String NAME_COLUMN = "name";

	protected ContractComponentConstants constants = (ContractComponentConstants) GWT
			.create(ContractComponentConstants.class);

	/**
	 * The list is protected so subclass constructors can add columns. DropDownListPanel sorts by
	 * the first column (this name column) by default and makes every column in the list sortable.
	 */
	protected final List<Column<?, R>> columns = new ArrayList<Column<?, R>>();

	/**
	 * The records a subclass has loaded most recently. getRecord searches only this list, so a
	 * record that has not been loaded is not found.
	 */
	protected final List<R> records = new ArrayList<R>();

	private PageFeature parentPageFeature;
	private SortFeatureImpl<Long, R> parentSortFeature;
	private IBusyNotifier busyNotifier;

	public DropDownDataProvider() {
		ColumnBase<String, R> nameColumn = new ColumnBase<String, R>(NAME_COLUMN, constants.configurationNameColumn()) {
			@Override
			public View<String> getView(R record) {
				return new LabelStringView(record.getKeyName().getName());
			}
		};
		nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(nameColumn);
	}

	@Override
	public void initialize(AsyncCallback<Void> callback) {
		// No loading happens at initialization; records arrive when the subclass fills the list.
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, R>> getColumns() {
		return columns;
	}

	/** The record of this key among those loaded last; null when there is none. */
	@Override
	public void getRecord(Long key, AsyncCallback<R> callback) {
		for (R record : records) {
			// A null key is checked first so it never matches. The first record with an equal key
			// is returned; a miss answers with null rather than a failure.
			if (key != null && key.equals(record.getKey())) {
				callback.onSuccess(record);
				return;
			}
		}
		callback.onSuccess(null);
	}

	@Override
	public boolean isRecordCountEnabled() {
		// Unlike the configurable field list, these tables show a record count and selection
		// checkboxes.
		return true;
	}

	@Override
	public boolean isCheckboxEnabled() {
		return true;
	}

	public PageFeature getParentPageFeature() {
		return parentPageFeature;
	}

	public void setParentPageFeature(PageFeature parentPageFeature) {
		this.parentPageFeature = parentPageFeature;
	}

	public SortFeatureImpl<Long, R> getParentSortFeature() {
		return parentSortFeature;
	}

	public void setParentSortFeature(SortFeatureImpl<Long, R> parentSortFeature) {
		this.parentSortFeature = parentSortFeature;
	}

	public void setBusyNotifier(IBusyNotifier busyNotifier) {
		this.busyNotifier = busyNotifier;
	}

	protected void notifyBusyStart() {
		// The null check lets a provider be used before any panel has set a notifier.
		if (busyNotifier != null) {
			busyNotifier.startingToBeBusy();
		}
	}

	protected void notifyBusyFinish() {
		if (busyNotifier != null) {
			busyNotifier.doneBeingBusy();
		}
	}

	/** Implemented by the panel that shows the busy indicator while records load. */
	public interface IBusyNotifier {
		/**
		 * Called when a load starts; DropDownListPanel centres its busy indicator here.
		 */
		void startingToBeBusy();

		/**
		 * Called when the load ends; DropDownListPanel hides its indicator here.
		 */
		void doneBeingBusy();
	}
}
