/*
 * Supplies a table of configurable fields with a single name column. It answers a lookup for one
 * row by asking the subclass's getRecords for the whole field list and scanning it. The column
 * list is built once in the constructor, and getColumns hands out that same list. initialize loads
 * nothing and completes at once, so rows reach the table only through getRecords.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * The configurable fields of a configuration page (deal, pricing...), one row a field by its name;
 * a subclass gives the page's fields in getRecords. The key of a row is its
 * ConfigurableFieldTypeEnum ordinal.
 */
public abstract class ConfigurableFieldDataProvider implements DataProvider<Long, UiKeyNameRecord> {

	private static String NAME_COLUMN = "name";

	/**
	 * Created through GWT deferred binding; the constructor reads the name column's header label
	 * from it.
	 */
	private final ContractComponentConstants constants = (ContractComponentConstants) GWT
			.create(ContractComponentConstants.class);

	private final List<Column<?, UiKeyNameRecord>> columns = new ArrayList<Column<?, UiKeyNameRecord>>();

	public ConfigurableFieldDataProvider() {
		ColumnBase<String, UiKeyNameRecord> nameColumn = new ColumnBase<String, UiKeyNameRecord>(NAME_COLUMN,
				constants.configurationFieldNameColumn()) {
			@Override
			public View<String> getView(UiKeyNameRecord record) {
				// Each cell shows the name of the record's key name as plain text.
				return new LabelStringView(record.getKeyName().getName());
			}
		};
		nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(nameColumn);
	}

	@Override
	public void initialize(AsyncCallback<Void> callback) {
		// Completes at once with no work, so a table's initialize never fails because of this
		// provider.
		callback.onSuccess(null);
	}

	@Override
	public List<Column<?, UiKeyNameRecord>> getColumns() {
		return columns;
	}

	/** The row of this key, from the page's fields. */
	@Override
	public void getRecord(final Long key, final AsyncCallback<UiKeyNameRecord> callback) {
		// Every lookup asks the subclass for the full list again; no records are kept between
		// calls.
		getRecords(new AsyncCallback<List<UiKeyNameRecord>>() {
			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(List<UiKeyNameRecord> records) {
				for (UiKeyNameRecord record : records) {
					// The first record whose key equals the asked key wins. For example, with keys
					// 0, 1 and 2 and key 2 asked, the third record is returned.
					if (record.getKey().equals(key)) {
						callback.onSuccess(record);
						return;
					}
				}
				// A key with no match answers with a null record rather than a failure. A null key
				// never matches because equals(null) is false, so it ends here too.
				callback.onSuccess(null);
			}
		});
	}

	@Override
	public boolean isRecordCountEnabled() {
		// The table shows neither a record count nor selection checkboxes for this fixed list.
		return false;
	}

	@Override
	public boolean isCheckboxEnabled() {
		return false;
	}
}
