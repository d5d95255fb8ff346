/*
 * Supplies the columns and the asynchronous record loading for the table that lists validation
 * groups. The constructor builds four columns in display order: id, enabled, name and update date.
 * The same list serves as both the display columns and the sort columns, and name is the default
 * sort. getRecords reads the current sort column and direction from the parent sort feature, so
 * setParentSortFeature must be called first. Every request signals start to the optional busy
 * notifier before it is dispatched, and signals finish after it hands the result or failure to the
 * caller.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.shared.GetValidationGroupAction;
import com.ericsson.cms.epgmgmt.shared.GetValidationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.ValidationGroupListResult;
import com.ericsson.cms.epgmgmt.shared.ValidationGroupResult;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides the backing data for the list view of Validation Group
 * records
 */
public class ValidationRulesDataProvider implements
		DataProvider<Long, UiValidationGroup> {

	/**
	 * One list, shared by getColumns and getSortColumns; the order in which columns are added is
	 * the order they appear in.
	 */
	private final List<Column<?, UiValidationGroup>> columns;

	// columns
	private final ColumnBase<String, UiValidationGroup> idColumn;
	private final ColumnBase<Image, UiValidationGroup> enabledColumn;
	private final ColumnBase<String, UiValidationGroup> nameColumn;
	private final ColumnBase<String, UiValidationGroup> updateDateColumn;

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync
			.getInstance();

	private SortFeatureImpl<Long, UiValidationGroup> parentSortFeature;

	/**
	 * Keys that each column is created with.
	 */
	private static final String ID_COLUMN = "id";
	private static final String ENABLED_COLUMN = "enabled";
	private static final String NAME_COLUMN = "name";
	private static final String UPDATE_DATE_COLUMN = "updateDate";
	private IBusyNotifier busyNotifier;

	/**
	 * Constructor
	 */
	public ValidationRulesDataProvider() {
		columns = new ArrayList<Column<?, UiValidationGroup>>();

		idColumn = new ColumnBase<String, UiValidationGroup>(ID_COLUMN,
				constants.ruleIdColumn()) { 

			@Override
			public View<String> getView(final UiValidationGroup record) {
				// The record key is shown as plain text.
				LabelStringView lb = new LabelStringView(
						String.valueOf(record.getKey()));
				return lb;
			}

			public String getColumnWidth() {
				return "130px";
			}
		};
		idColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
		columns.add(idColumn);

		enabledColumn = new ColumnBase<Image, UiValidationGroup>(
				ENABLED_COLUMN, constants.ruleEnabledColumn()) { 

			@Override
			public View<Image> getView(final UiValidationGroup record) {
				// A null enabled flag shows the same disabled icon as false.
				if (null != record.getEnabled()) {
					ImageView lb;
					if (record.getEnabled())
						lb = new ImageView("cms_epgmgmt_ui/images/enabled.png");
					else
						lb = new ImageView("cms_epgmgmt_ui/images/disabled.png");
					return lb;
				} else
					return new ImageView("cms_epgmgmt_ui/images/disabled.png");
			}

			public String getColumnWidth() {
				return "120px";
			}
		};
		enabledColumn.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
		columns.add(enabledColumn);

		nameColumn = new ColumnBase<String, UiValidationGroup>(NAME_COLUMN,
				constants.ruleNameColumn()) { 

			@Override
			public View<String> getView(final UiValidationGroup record) {
				// String.valueOf turns a null name into the text "null", not an empty cell.
				return new LabelStringView(String.valueOf(record.getName()));
			}

			public String getColumnWidth() {
				return "70%";
			}

		};
		nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(nameColumn);

		// No width override here, so this column keeps the default width.
		updateDateColumn = new ColumnBase<String, UiValidationGroup>(
				UPDATE_DATE_COLUMN, constants.ruleUpdateDateColumn()) { 

			@Override
			public View<String> getView(final UiValidationGroup record) {
				String displayDateTime = StandardDateFormatter
						.getDisplayDateTimeString(record.getUpdateDate());
				LabelStringView lb = new LabelStringView(displayDateTime);
				return lb;
			}
		};
		updateDateColumn.setCellStyle("nwt-TableColumnPanel-dataCell-date");
		columns.add(updateDateColumn);

	}

	public ColumnBase<String, UiValidationGroup> getDefaultSortColumn() {
		return nameColumn;
	}

	public List<Column<?, UiValidationGroup>> getSortColumns() {
		return columns;
	}

	public List<Column<?, UiValidationGroup>> getColumns() {
		return columns;
	}

	@Override
	public void getRecord(final Long key,
			final AsyncCallback<UiValidationGroup> callback) {
		// Start is signalled before dispatch; the finish is called in both branches after the
		// caller's callback has run.
		this.notifyBusyStart();
		this.dispatchService.execute(new GetValidationGroupAction(key),
				new AsyncCallback<ValidationGroupResult>() {

					@Override
					public void onFailure(Throwable caught) {
						callback.onFailure(caught);
						notifyBusyFinish();
					}

					@Override
					public void onSuccess(ValidationGroupResult result) {
						callback.onSuccess(result.getGroup());
						notifyBusyFinish();
					}
				});

	}

	public void getRecords(
			final AsyncCallback<List<UiValidationGroup>> callback) {
		this.notifyBusyStart();
		// Sort column name and direction come from parentSortFeature, which must be set before
		// this call.
		this.dispatchService
				.execute(new GetValidationGroupsAction(this
						.getParentSortFeature().getSortColumnName(), this
						.getParentSortFeature().isAscending()),
						new AsyncCallback<ValidationGroupListResult>() {
							@Override
							public void onSuccess(ValidationGroupListResult result) {
								callback.onSuccess(result.getGroups());
								notifyBusyFinish();
							}

							@Override
							public void onFailure(Throwable caught) {
								callback.onFailure(caught);
								notifyBusyFinish();
							}
						});

	}

	public void initialize(final AsyncCallback<Void> callback) {
		// Nothing needs to be set up, so initialization reports success at once.
		callback.onSuccess(null);
	}

	/**
	 * Row checkboxes are shown and the record count is hidden.
	 */
	public boolean isCheckboxEnabled() {
		return true;
	}

	public boolean isRecordCountEnabled() {
		return false;
	}

	public SortFeatureImpl<Long, UiValidationGroup> getParentSortFeature() {
		return parentSortFeature;
	}

	public void setParentSortFeature(
			SortFeatureImpl<Long, UiValidationGroup> parentSortFeature) {
		this.parentSortFeature = parentSortFeature;
	}

	/**
	 * Set the class that manage the busy state of the page
	 * 
	 * @param busyNotifier
	 */
	public void setBusyNotifier(IBusyNotifier busyNotifier) {
		this.busyNotifier = busyNotifier;
	}

	/**
	 * With no notifier set, busy signalling is skipped.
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

	/**
	 * Implemented by the page to show and hide its busy state; each request calls startingToBeBusy
	 * once, then doneBeingBusy once.
	 */
	public interface IBusyNotifier {
		void startingToBeBusy();

		void doneBeingBusy();
	}
}
