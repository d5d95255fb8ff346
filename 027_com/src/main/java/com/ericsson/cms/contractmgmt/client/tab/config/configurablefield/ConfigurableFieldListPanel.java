/*
 * Builds a configuration page with success and error panels above a table of configurable fields
 * fed by the given ConfigurableFieldDataProvider. The table is initialized lazily, the first time
 * setSelected(true) is called. Leaving the page clears both message panels. Clicking a row opens
 * an editing view chosen by the field type decoded from the record's key. Currency and platform
 * views receive this panel, so they can reach its panels and table through the getters; every
 * other type gets the generic view. No field is created or deleted from here.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import java.util.List;

import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.ericsson.cms.contractmgmt.client.tab.UiLongKeySerializer;
import com.ericsson.cms.contractmgmt.client.tab.config.IConfigTabPanel;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency.CurrencyMainDetailView;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.device.DeviceMainDetailView;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.generic.GenericMainDetailView;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A configuration page of configurable fields (deal, pricing...): the success and error messages
 * and the fields' table, whose rows open the field's own editing view (currencies, devices by
 * platform, the other lists by their type).
 */
public class ConfigurableFieldListPanel extends Composite implements IConfigTabPanel {

	private static final String STYLE_NAME = "content-ConfigurableFieldPanel";

	private final SuccessPanel successPanel = new SuccessPanel();
	private final ErrorPanel errorPanel = new ErrorPanel();
	private final Table<Long, UiKeyNameRecord> table;

	public ConfigurableFieldListPanel(ConfigurableFieldDataProvider dataProvider) {
		VerticalContainer mainContainer = new VerticalContainer();
		mainContainer.setStylePrimaryName(STYLE_NAME);
		// initWidget must run before the Composite is used; the container is filled only after the
		// table is built.
		initWidget(mainContainer);
		table = new Table<Long, UiKeyNameRecord>(dataProvider);
		// The detail feature supplies the per-row editing views and hides the create and delete
		// buttons.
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

	public Table<Long, UiKeyNameRecord> getTable() {
		return table;
	}

	/** Loads the fields when the page is shown first, and clears the messages when it is left. */
	@Override
	public void setSelected(boolean selected) {
		// The isInitialized guard means selecting the page again does not reload the fields.
		if (selected && !table.isInitialized()) {
			table.initialize(new NeptuneAsyncCallback<Void>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					// A load failure is shown in the page's own error panel with the exception's
					// localized text.
					errorPanel.showMessage(caught.getLocalizedMessage());
				}

				@Override
				public void onNeptuneSuccess(Void result) {
				}
			});
		} else if (!selected) {
			// Messages are cleared on leaving so a later visit does not show stale results.
			successPanel.reset();
			errorPanel.reset();
		}
	}

	private static ConfigurableFieldTypeEnum typeOf(UiKeyNameRecord record) {
		// The key is used as an index into the enum's values. Key 0 gives Currency, 1 gives
		// Platform and 2 gives LicenseType. Keys must follow the enum's declaration order, and a
		// key outside 0..10 throws ArrayIndexOutOfBoundsException.
		return ConfigurableFieldTypeEnum.values()[record.getKey().intValue()];
	}

	/** Opens the editing view of a field; the fields themselves are neither created nor deleted here. */
	private class FieldDetailFeature extends AbstractDetailFeature<Long, UiKeyNameRecord> {

		FieldDetailFeature() {
			super(new UiLongKeySerializer());
		}

		@Override
		public DetailView<Long, UiKeyNameRecord> getView(UiKeyNameRecord record,
				DetailViewCallback<Long, UiKeyNameRecord> callback) {
			// Old messages are reset before a field's view opens, so they do not sit above the new
			// view.
			successPanel.reset();
			errorPanel.reset();
			ConfigurableFieldTypeEnum type = typeOf(record);
			if (type == ConfigurableFieldTypeEnum.Currency) {
				return new CurrencyMainDetailView(record, callback, ConfigurableFieldListPanel.this);
			}
			// Devices are edited under the Platform field.
			if (type == ConfigurableFieldTypeEnum.Platform) {
				return new DeviceMainDetailView(record, callback, ConfigurableFieldListPanel.this);
			}
			// Every other type gets the generic view, which is passed the type so it knows which
			// list to edit.
			return new GenericMainDetailView(type, record, callback);
		}

		@Override
		public boolean hasDetailLink(Column<?, UiKeyNameRecord> column) {
			// Every column links to the detail view; the provider defines only the name column.
			return true;
		}

		@Override
		public void getNew(AsyncCallback<UiKeyNameRecord> callback) {
			// These three operations complete at once with no effect. getNew yields a null record,
			// and the create and delete buttons are hidden below.
			callback.onSuccess(null);
		}

		@Override
		public void save(UiKeyNameRecord record, AsyncCallback<Void> callback) {
			callback.onSuccess(null);
		}

		@Override
		public void delete(List<UiKeyNameRecord> records, AsyncCallback<Void> callback) {
			callback.onSuccess(null);
		}

		@Override
		public boolean showCreateButton() {
			return false;
		}

		@Override
		public boolean showDeleteButton() {
			return false;
		}
	}
}
