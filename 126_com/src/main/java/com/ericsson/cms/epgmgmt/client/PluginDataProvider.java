/*
 * Supplies the plugin properties table with two text columns, property name and property value,
 * each drawn from the UIPluginProperty inside a PluginPropertyRecord. initialize succeeds straight
 * away. getRecords calls the asynchronous plugin manager service, turns each returned property
 * into a record, stores the records in a list the provider keeps and passes that list to the
 * caller. Record counts and checkboxes are switched off, and asking for a single record by key
 * does nothing.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* Data provider for the plugin properties table.
*
*/
public class PluginDataProvider implements DataProvider<Long, PluginPropertyRecord> {

	/**
	 * Filled once in the constructor with the name column and then the value column; getColumns
	 * returns this same list.
	 */
	private final List<Column<?, PluginPropertyRecord>> columns;

	private final ColumnBase<String, PluginPropertyRecord> pluginNameColumn;
	private final ColumnBase<String, PluginPropertyRecord> PluginValues;

	
	private static String PLUGIN_FIELD_NAME_COLUMN ="propertyname";
	private static String PLUGIN_FIELD_VALUE_COLUMN ="propertyValue";
	
	/** an instance of List<PluginPropertyRecord> */
	private List<PluginPropertyRecord> pluginPropertyRecord;
	private Table<Long, PluginPropertyRecord> table;

	/** instance of IEPGPluginManagerServiceAsync */
	private IEPGPluginManagerServiceAsync pluginManagerService = (IEPGPluginManagerServiceAsync)
	GWT.create(IEPGPluginManagerService.class);

	/** An instance of EPGComponentConstants */
    private EPGComponentConstants constants =
        (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
    
    /** An instance of EPGComponentMessages */
    private EPGComponentMessages constantsMsg =
         (EPGComponentMessages) GWT.create(EPGComponentMessages.class);
	
	/**
	 * @param info provider info
	 * @param providerTree provider tree
	 */
	public PluginDataProvider(Map<String, String> info, ProviderTree providerTree) {
		pluginPropertyRecord = new ArrayList<PluginPropertyRecord>();
		columns = new ArrayList<Column<?, PluginPropertyRecord>>();

		// Each cell reads record.getPluginProperty(), so every record must carry a non-null
		// property or rendering throws.
		pluginNameColumn = new ColumnBase<String, PluginPropertyRecord>(PLUGIN_FIELD_NAME_COLUMN, constants.pluginFieldName() ){

			@Override
			public View<String> getView(PluginPropertyRecord record) {
				return new LabelStringView(record.getPluginProperty().getPropertyName());
			}
		};
		pluginNameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(pluginNameColumn);

		// Built the same way as the name column, but shows the property value.
		PluginValues = new ColumnBase<String, PluginPropertyRecord>(PLUGIN_FIELD_VALUE_COLUMN, constants.pluginFieldValue() ){

			@Override
			public View<String> getView(PluginPropertyRecord record) {
				return new LabelStringView(record.getPluginProperty().getPropertyValue());
			}
		};
		PluginValues.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(PluginValues);

	}
	
	public void initialize(AsyncCallback<Void> callback) {
		// Completes at once with no remote work; the constructor has already built the columns.
		callback.onSuccess(null);
	}

	/**
	 * returns list of columns
	 * @return this list
	 */
	public List<Column<?, PluginPropertyRecord>> getColumns() {
		return columns;
	}

	/**
	 * @param callback Get records and pass it to callback
	 */
	public void getRecords(final AsyncCallback<List<PluginPropertyRecord>> callback) {
		System.out.println("result size");
		// The service is always asked for the properties of format id 1.
		Long formatID = (long) 1;
		pluginManagerService.getPluginProperties(
				formatID, new NeptuneAsyncCallback<List<UIPluginProperty>>() {

					public void onNeptuneFailure(Throwable caught) {
						System.out.println("test failure");
						// Failures are passed to the caller unchanged and leave the cached records
						// as they were.
						callback.onFailure(caught);
					}


					@Override
					public void onNeptuneSuccess(
							List<UIPluginProperty> result) {
						System.out.println("test success");
						// Clearing first makes each response replace the cache: two calls
						// returning three properties each leave three records, not six.
						pluginPropertyRecord.clear();
						// A null result list would throw here before the callback is reached.
						for (UIPluginProperty uiPluginProperty : result) {
							pluginPropertyRecord.add(new PluginPropertyRecord(uiPluginProperty));
						}
						// The callback gets the provider's own list, so a later getRecords call
						// clears and refills the list an earlier caller is holding.
						callback.onSuccess(pluginPropertyRecord);
					}

				});
	}

	/**
	 * currently is not supported
	 */
	@Override
	public void getRecord(Long key,
			AsyncCallback<PluginPropertyRecord> callback) {
	}

	/**
	 * disables record count
	 */
	public boolean isRecordCountEnabled() {
		return false;
	}

	/**
	 * disables checkbox
	 */
	public boolean isCheckboxEnabled() {
		return false;
	}

	/**
	 * sets the plugin properties table.
	 * @param table current table.
	 */
	public void setTable(Table<Long, PluginPropertyRecord> table) {
		this.table = table;
	}

}
