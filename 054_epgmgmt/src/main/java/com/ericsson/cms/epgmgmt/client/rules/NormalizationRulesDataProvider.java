/*
 * Supplies the normalization group table with its five columns and its records. The columns are
 * built once in the constructor, in display order id, enabled, when to run, name and update date,
 * and the same list also serves as the sortable columns. getRecord and getRecords fetch through
 * the dispatch service. getRecords sends the sort column name and direction from the parent sort
 * feature, so setParentSortFeature must be called before it. Each request is bracketed by the
 * optional busy notifier, which is told when work starts and when it finishes.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.shared.GetNormalizationGroupAction;
import com.ericsson.cms.epgmgmt.shared.GetNormalizationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.NormalizationGroupListResult;
import com.ericsson.cms.epgmgmt.shared.NormalizationGroupResult;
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

public class NormalizationRulesDataProvider implements
		DataProvider<Long, UiNormalizationGroup> {

	private final List<Column<?, UiNormalizationGroup>> columns;
	private final ColumnBase<String, UiNormalizationGroup> idColumn;
	private final ColumnBase<Image, UiNormalizationGroup> enabledColumn;
	private final ColumnBase<String, UiNormalizationGroup> whenToRunColumn;
	private final ColumnBase<String, UiNormalizationGroup> nameColumn;
	private final ColumnBase<String, UiNormalizationGroup> updateDateColumn;

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync
			.getInstance();

	/**
	 * Set by the table after construction; getRecords reads it, so it must be set before that
	 * method runs.
	 */
	private SortFeatureImpl<Long, UiNormalizationGroup> parentSortFeature;

	/**
	 * Internal column names, separate from the localized header text passed alongside them.
	 */
	private static final String ID_COLUMN = "id";
	private static final String ENABLED_COLUMN = "enabled";
	private static final String WHEN_TO_RUN_COLUMN = "whenToRun";
	private static final String NAME_COLUMN = "name";
	private static final String UPDATE_DATE_COLUMN = "updateDate";

	/**
	 * Optional; while it is null, busy notifications are skipped.
	 */
	private IBusyNotifier busyNotifier;

	public NormalizationRulesDataProvider() {

		columns = new ArrayList<Column<?, UiNormalizationGroup>>();

		idColumn = new ColumnBase<String, UiNormalizationGroup>(ID_COLUMN,
				constants.ruleIdColumn()) {
			// Shows the record's uuid rather than its numeric key.
			public View<String> getView(final UiNormalizationGroup record) {
				return new LabelStringView(record.getUuid());
			}
		};
		idColumn.setCellStyle("nwt-TableColumnPanel-dataCell-numeric");
		columns.add(idColumn);

		enabledColumn = new ColumnBase<Image, UiNormalizationGroup>(
				ENABLED_COLUMN, constants.ruleEnabledColumn()) {
			public View<Image> getView(final UiNormalizationGroup record) {

				// A null enabled flag is shown with the same disabled image as false.
				if (record.getEnabled() != null) {
					ImageView imageView;
					if (record.getEnabled()) {
						imageView = new ImageView(
								"cms_epgmgmt_ui/images/enabled.png");
					} else {
						imageView = new ImageView(
								"cms_epgmgmt_ui/images/disabled.png");
					}
					return imageView;
				} else {
					return new ImageView("cms_epgmgmt_ui/images/disabled.png");
				}

			}
		};
		enabledColumn.setCellStyle("nwt-TableColumnPanel-dataCell-icon");
		columns.add(enabledColumn);

		whenToRunColumn = new ColumnBase<String, UiNormalizationGroup>(
				WHEN_TO_RUN_COLUMN, constants.ruleWhenToRunColumn()) {
			public View<String> getView(final UiNormalizationGroup record) {
				return new LabelStringView(determineWhenToRun(record));
			}
		};
		whenToRunColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(whenToRunColumn);

		nameColumn = new ColumnBase<String, UiNormalizationGroup>(NAME_COLUMN,
				constants.ruleNameColumn()) {
			public View<String> getView(final UiNormalizationGroup record) {
				// String.valueOf turns a null name into the text "null".
				return new LabelStringView(String.valueOf(record.getName()));
			}
		};
		nameColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(nameColumn);

		updateDateColumn = new ColumnBase<String, UiNormalizationGroup>(
				UPDATE_DATE_COLUMN, constants.ruleUpdateDateColumn()) {
			public View<String> getView(final UiNormalizationGroup record) {
				String displayDateTime = StandardDateFormatter
						.getDisplayDateTimeString(record.getUpdateDate());
				return new LabelStringView(displayDateTime);
			}
		};
		updateDateColumn.setCellStyle("nwt-TableColumnPanel-dataCell-date");
		columns.add(updateDateColumn);
	}

	/**
	 * Name is the default sort column; getSortColumns returns the full column list, so each of the
	 * five columns can be sorted.
	 */
	public ColumnBase<String, UiNormalizationGroup> getDefaultSortColumn() {
		return nameColumn;
	}

	public List<Column<?, UiNormalizationGroup>> getSortColumns() {
		return columns;
	}

	public List<Column<?, UiNormalizationGroup>> getColumns() {
		return columns;
	}

	/**
	 * The caller's callback runs first, and the busy notifier is released afterwards, on both
	 * success and failure.
	 */
	public void getRecord(Long key, final AsyncCallback<UiNormalizationGroup> callback) {
		this.notifyBusyStart();

		dispatchService.execute(new GetNormalizationGroupAction(key.longValue()),
				new AsyncCallback<NormalizationGroupResult>() {

					public void onFailure(Throwable caught) {
						callback.onFailure(caught);
						notifyBusyFinish();
					}

					public void onSuccess(NormalizationGroupResult result) {
						callback.onSuccess(result.getGroup());
						notifyBusyFinish();
					}
				});
	}

	public void getRecords(
			final AsyncCallback<List<UiNormalizationGroup>> callback) {

		this.notifyBusyStart();
		// Sorting is done by the server: the column name and ascending flag from the parent sort
		// feature go into the request.
		dispatchService.execute(new GetNormalizationGroupsAction(
				getParentSortFeature().getSortColumnName(), getParentSortFeature()
						.isAscending()),
				new AsyncCallback<NormalizationGroupListResult>() {

					public void onSuccess(NormalizationGroupListResult result) {
						callback.onSuccess(result.getGroups());
						notifyBusyFinish();
					}

					public void onFailure(Throwable caught) {
						callback.onFailure(caught);
						notifyBusyFinish();
					}

				});
	}

	/**
	 * No setup is needed, so it reports success straight away with a null value.
	 */
	public void initialize(AsyncCallback<Void> callback) {
		callback.onSuccess(null);
	}

	public boolean isCheckboxEnabled() {
		return true;
	}

	public boolean isRecordCountEnabled() {
		return true;
	}

	public SortFeatureImpl<Long, UiNormalizationGroup> getParentSortFeature() {
		return parentSortFeature;
	}

	public void setParentSortFeature(
			SortFeatureImpl<Long, UiNormalizationGroup> parentSortFeature) {
		this.parentSortFeature = parentSortFeature;
	}

	public void setBusyNotifier(IBusyNotifier busyNotifier) {
		this.busyNotifier = busyNotifier;
	}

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
	 * Groups that run on ingest show the on-ingest label, and all others show the on-export label.
	 */
	private String determineWhenToRun(UiNormalizationGroup record) {

		return record.isForIngest() ? constants.onIngest() : constants
				.onExport();

	}

	/**
	 * Callback pair that signals a fetch has started and then finished; every start is followed by
	 * one finish when the request answers.
	 */
	public interface IBusyNotifier {
		public void startingToBeBusy();

		public void doneBeingBusy();
	}

}
